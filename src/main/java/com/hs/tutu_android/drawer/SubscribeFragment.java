/*
 * Drawer page that lists the user's subscriptions by merging rows stored with xUtils DbUtils in
 * TUTU.db with recommendations fetched over HTTP. onCreateView injects the views and publishes the
 * instance. onViewCreated then uses the stored rows, the login state and connectivity to choose
 * one path: show stored rows, request recommendations with or without the user id, or show an
 * offline view. The static subscribes list and adapter are shared with SubscribeResponseHandler
 * and SubscribeItemClickListener, which read and rewrite them. bindList rebuilds the adapter from
 * that list.
 */
package com.hs.tutu_android.drawer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.tutu_android.R;
import com.hs.tutu_android.a.SubscribeSuccessAdapter;
import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.StringUtil;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SubscribeFragment extends Fragment implements TraceFieldInterface
{

    /**
     * Set to the latest fragment whose view was created; null until then.
     */
    public static SubscribeFragment instance = null;

    @ViewInject(R.id.ll_unsubscribe)
    LinearLayout emptyLayout;
    @ViewInject(R.id.unsubs_iv)
    private ImageView emptyImage;
    @ViewInject(R.id.unsubs_tv)
    private TextView emptyText;
    @ViewInject(R.id.unsubs_clicktv)
    private TextView emptyActionText;
    @ViewInject(R.id.sdlv_subscribe)
    ListView listView;
    /**
     * Decides whether requests carry the user id and whether bindList builds the list adapter.
     * Several startup branches and the response handler set it.
     */
    boolean hasUser = false;
    @ViewInject(R.id.title_left)
    private ImageButton backButton;
    @ViewInject(R.id.title_middle)
    private TextView titleView;
    @ViewInject(R.id.title_right)
    public ImageButton addButton;
    DbUtils dbUtils;
    Activity activity;
    /**
     * Shared with the response handler and the item click listener. Item clicks index it by list
     * position, so it must match the adapter's rows.
     */
    static List<SubscribeBean> subscribes = new ArrayList();
    List<SubscribeBean> allSubscribes;
    private List<SubscribeBean> pendingSubscribes = new ArrayList();

    private List<SubscribeBean> userSubscribes = new ArrayList();
    private static SubscribeSuccessAdapter subscribeAdapter;
    /**
     * Written by buildRequestJson for the latest request and handed by the response handler to the
     * bean parser.
     */
    boolean isAnonymous = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.subscribe_fragment, container, false);
        // Injection needs the inflated layout, so it must run before onViewCreated touches any
        // @ViewInject field.
        ViewUtils.inject(this, layout);
        this.activity = getActivity();
        instance = this;
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        initTitleBar();
        // Must exist before the queries below, and before bindList, loadSubscribes and item clicks
        // use it.
        this.dbUtils = DbUtils.create(this.activity, "TUTU.db");
        try
        {
            // Rows with a blank muid and a flag other than 2, newest first. The branches below
            // only check this list for null or size.
            List pendingList = this.dbUtils.findAll(Selector.from(SubscribeBean.class)
                    .where("muid", "=", "").and("flag", "!=", 2)
                    .orderBy("inserttime", true));

            this.userSubscribes = this.dbUtils.findAll(Selector.from(SubscribeBean.class)
                    .where("muid", "=", AppSettings.userId)
                    .and("flag", "!=", 2)
                    .orderBy("inserttime", true));
            // Same query as userSubscribes, kept as a separate list that bindList merges into the
            // shared list.
            this.allSubscribes = this.dbUtils.findAll(Selector.from(SubscribeBean.class)
                    .where("muid", "=", AppSettings.userId)
                    .and("flag", "!=", 2)
                    .orderBy("inserttime", true));
            // With no stored rows for this user and no connection, show an offline version of the
            // empty view and make no request.
            if (((this.userSubscribes == null) || (this.userSubscribes.size() <= 0)) && (!BaseTools.isOnline(this.activity)))
            {
                // refreshEmpty sets up the empty layout first; the following lines override its
                // image, its text size and the action's visibility.
                refreshEmpty();

                this.emptyImage.setBackgroundResource(R.drawable.no_connection);
                this.emptyActionText.setVisibility(View.GONE);
                this.emptyText.setTextSize(18.0F);

                this.emptyText.setText("网络连接失败，请稍后重试");

                return;
            }
            // No logged-in user: show whatever loadSubscribes finds, then request recommendations
            // without a uid.
            if (StringUtil.isEmpty(AppSettings.userId))
            {
                this.hasUser = true;
                loadSubscribes();
                bindList();
                fetchRecommend(null);
            }
            else if ((!StringUtil.isEmpty(AppSettings.userId)) && (AppSettings.commentCount > 0))
            {
                // Runs before hasUser is set here, so whether the adapter is built depends on
                // hasUser's earlier value. requestList then sends the user id.
                bindList();
                this.hasUser = true;
                requestList();
            }
            else if ((!StringUtil.isEmpty(AppSettings.userId)) && (pendingList != null) && (this.userSubscribes.size() == 0))
            {
                this.hasUser = true;
                fetchRecommend(AppSettings.userId);
            }
            else
            {
                if (this.dbUtils.tableIsExist(SubscribeBean.class))
                {
                    if ((StringUtil.isEmpty(AppSettings.userId)) && (pendingList != null) && (pendingList.size() > 0))
                    {
                        this.hasUser = true;
                        setSubscribes(pendingList);
                        bindList();
                        return;
                    }
                    // Stored rows exist: show them at once, then refresh from the server with the
                    // user id.
                    if ((this.userSubscribes != null) && (this.userSubscribes.size() > 0))
                    {
                        this.hasUser = true;
                        setSubscribes(this.userSubscribes);
                        bindList();
                        this.hasUser = true;
                        requestList();
                        return;
                    }
                }
                // No usable stored rows: request anonymously.
                this.hasUser = false;
                requestList();
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
            // A database failure still falls back to a network request, using whatever hasUser
            // held at that point.
            requestList();
        }
    }

    /**
     * Sends the user id only when hasUser is true. buildRequestJson also drops an empty id, so
     * hasUser true with an empty userId gives a request carrying only did.
     */
    private void requestList()
    {
        if (this.hasUser) {
            fetchRecommend(AppSettings.userId);
        } else {
            fetchRecommend(null);
        }
    }

    /**
     * Always attaches the empty-view action listener. Only when hasUser is set does it merge
     * allSubscribes into the shared list, reload it through loadSubscribes, set a new adapter and
     * attach item clicks.
     */
    final void bindList()
    {
        this.emptyActionText.setOnClickListener(new EmptyAddClickListener(this));
        if (this.hasUser)
        {
            if ((this.allSubscribes != null) && (this.allSubscribes.size() > 0)) {
                for (SubscribeBean subscribe : this.allSubscribes) {
                    if (!subscribes.contains(subscribe)) {
                        subscribes.add(subscribe);
                    }
                }
            }
            // loadSubscribes replaces the shared list reference, so the adapter is built on the
            // list it returns.
            if (loadSubscribes() != null)
            {
                // A new adapter is made on each bind; it is static so getAdapter can hand it to
                // other classes.
                subscribeAdapter = new SubscribeSuccessAdapter(this.activity, subscribes);
                this.listView.setAdapter(subscribeAdapter);
            }
            this.listView.setOnItemClickListener(new SubscribeItemClickListener(this));
        }
    }

    /**
     * Posts the request JSON as the post_data form field to NetworkConstants.URL. The handler
     * receives the same uid so it can tell anonymous replies from user ones.
     */
    private void fetchRecommend(String uid)
    {
        RequestParams params = new RequestParams();
        params.put("post_data", buildRequestJson(uid));
        TTAsyncHttp.post(this.activity, NetworkConstants.URL, params, new SubscribeResponseHandler(this, uid));
    }

    /**
     * Forces hasUser so that bindList refreshes the adapter, then switches the screen to the empty
     * layout.
     */
    public void refreshEmpty()
    {
        this.hasUser = true;
        bindList();

        showEmptyView();
    }

    public static SubscribeFragment getInstance()
    {
        return instance;
    }

    /**
     * Builds {"getrecommendlist_n": {"uid": ..., "did": ...}}, adding uid only when it is
     * non-empty and hasUser is true. isAnonymous records which form was sent. On JSONException the
     * partly filled object is still returned.
     */
    private String buildRequestJson(String uid)
    {
        JSONObject postData = new JSONObject();
        JSONObject getrecommendlist_n = new JSONObject();
        try
        {
            if ((!StringUtil.isEmpty(uid)) && (this.hasUser))
            {
                getrecommendlist_n.put("uid", uid);
                this.isAnonymous = false;
            }
            else
            {
                this.isAnonymous = true;
            }
            getrecommendlist_n.put("did", AppSettings.deviceId);
            postData.put("getrecommendlist_n", getrecommendlist_n);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return NBSJSONObjectInstrumentation.toString(postData);
    }

    /**
     * Hides the list and shows the empty layout with the no-store image and the add prompt.
     * bindList sets the prompt's click handler.
     */
    public void showEmptyView()
    {
        this.listView.setVisibility(View.GONE);
        this.emptyLayout.setVisibility(View.VISIBLE);
        this.emptyImage.setBackgroundResource(R.drawable.no_store);
        this.emptyText.setText("您还没有订阅过，");
        this.emptyActionText.setText("添加订阅");
    }

    /**
     * Hides the back button and wires the title add button to open SubscribeActivity.
     */
    private void initTitleBar()
    {
        this.titleView.setText("订阅");
        this.backButton.setVisibility(View.GONE);
        this.addButton.setBackgroundResource(R.drawable.add_subscribe);
        this.addButton.setOnClickListener(new TitleAddClickListener(this));
    }

    /**
     * Replaces the static list reference with this user's rows whose flag is not 2, newest first.
     * A missing table gives an empty list, so the shared list is never null. On DbException the
     * previous list is kept.
     */
    public List<SubscribeBean> loadSubscribes()
    {
        try
        {
            subscribes = this.dbUtils.findAll(Selector.from(SubscribeBean.class)
                    .where("muid", "=", AppSettings.userId)
                    .and("flag", "!=", 2)
                    .orderBy("inserttime", true));
            if (subscribes == null) {
                subscribes = new ArrayList();
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return subscribes;
    }

    /**
     * Clears and refills the shared list in place, so an adapter already holding it sees the new
     * rows. A null argument just empties it.
     */
    public static void setSubscribes(List<SubscribeBean> subscribes)
    {
        SubscribeFragment.subscribes.clear();
        if (subscribes != null) {
            SubscribeFragment.subscribes.addAll(subscribes);
        }
    }

    /**
     * Null until bindList has built an adapter.
     */
    public static SubscribeSuccessAdapter getAdapter()
    {
        return subscribeAdapter;
    }

    /**
     * Reports start and stop to the NBS application state monitor after the base lifecycle calls.
     */
    public void onStart()
    {
        super.onStart();
        NBSApplicationStateMonitor.getInstance().activityStarted();
    }

    public void onStop()
    {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped();
    }
}
