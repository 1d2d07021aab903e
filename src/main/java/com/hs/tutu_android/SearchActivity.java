/*
 * Shows a keyword search screen for subscription sources and lists the results as rows with a
 * square icon, title, summary and check box. Enter in the search field calls search, which sends
 * the keyword as a JSON request through TTAsyncHttp and gives the reply to SearchResponseHandler,
 * which holds a reference to this activity. SubscribeAdapter draws whatever subscribeList holds.
 * Before each request, search empties that list and swaps the unsubscribe panel for a progress
 * bar. SearchTextWatcher, ClearSearchListener and SearchItemClickListener are each given this
 * activity. A one-shot Timer task opens the keyboard shortly after creation.
 */
package com.hs.tutu_android;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs.tutu_android.app.AppApplication;
import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.Options;
import com.hs.tutu_android.tool.StringUtil;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity {

    @ViewInject(R.id.title_middle)
    private TextView titleText;
    @ViewInject(R.id.title_left)
    private ImageButton titleLeft;
    @ViewInject(R.id.title_right)
    private ImageButton titleRight;
    @ViewInject(R.id.sdlv_subscribe_ready)
    ListView subscribeReadyList;
    @ViewInject(R.id.unsubs_tv)
    TextView unsubsText;
    @ViewInject(R.id.unsubs_iv)
    ImageView unsubsIcon;
    @ViewInject(R.id.ll_unsubscribe)
    LinearLayout unsubscribeLayout;
    @ViewInject(R.id.toolbar_left)
    private CheckBox toolbarCheckBox;
    @ViewInject(R.id.toolbar_right)
    private ImageButton toolbarRight;
    @ViewInject(R.id.ss_unsubs)
    ProgressBar unsubsProgress;
    @ViewInject(R.id.tv_cancel)
    TextView cancelText;
    @ViewInject(R.id.etSearch)
    EditText searchEdit;
    /**
     * Built once in onCreate and reused by every getView call for the row icons.
     */
    DisplayImageOptions imageOptions;
    private LayoutInflater inflater;
    private DbUtils dbUtils;
    /**
     * Side in pixels of each row's square icon, set in onCreate to two thirds of a quarter of the
     * screen width.
     */
    private float itemSize;
    ImageView deleteTextIcon;
    Handler handler = new Handler();
    Timer timer;
    /**
     * Each search replaces this with a fresh instance, so parameters from an earlier keyword are
     * not carried over.
     */
    private RequestParams requestParams = new RequestParams();
    /**
     * Backing list for the adapter; any change to its contents must be followed by
     * adapter.notifyDataSetChanged() on the UI thread, as ListView requires.
     */
    ArrayList<SubscribeBean> subscribeList = new ArrayList<SubscribeBean>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    SubscribeAdapter adapter = new SubscribeAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to come before setContentView; this layout draws
        // its own title bar instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        // Fills the @ViewInject fields from the layout just set, so it must follow setContentView.
        ViewUtils.inject(this);
        inflater = LayoutInflater.from(this);
        dbUtils = getDbUtils();

        // Example: on a screen 720 px wide, 720 / 4 / 3 * 2 gives an icon side of 120 px.
        itemSize = AppApplication.getInstance().screenWidth / 4 / 3 * 2;
        titleText.setText("搜索");
        imageOptions = Options.getListOptions(R.drawable.subscribe_img);
        // Cancel and the title's back button both close the screen with the same slide animation
        // that onBackPressed uses.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
            }
        });
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_right);
            }
        });
        initSearchInput();
        initDeleteText();
        toolbarRight.setVisibility(View.GONE);
        toolbarCheckBox.setVisibility(View.GONE);
        titleRight.setVisibility(View.GONE);
        unsubsProgress.setVisibility(View.GONE);
        // Focus is taken here so that the keyboard the delayed task opens attaches to the search
        // field.
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        // 利用Timer延迟显示输入法
        timer = new Timer();
        // ShowKeyboardTask runs once, 500 ms later, on the Timer's own thread rather than the UI
        // thread, and then cancels the Timer so its thread ends.
        timer.schedule(new ShowKeyboardTask(SearchActivity.this), 500);
    }

    /*
     * 初始化搜索输入框
     */
    private void initSearchInput() {
        // Looks up the same view that injection already set, then attaches the watcher that reacts
        // to typing.
        searchEdit = (EditText) findViewById(R.id.etSearch);
        searchEdit.addTextChangedListener(new SearchTextWatcher(SearchActivity.this));
    }

    /*
     * 键盘监听
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the up event of Enter searches, so one press sends one request.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            // The keyboard is closed before searching so that it does not cover the result list.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(
                        SearchActivity.this.getCurrentFocus().getWindowToken(), 0);
            }
            // Trimming means a query of only spaces becomes empty, and search shows the hint
            // instead of sending a request.
            String source = searchEdit.getText().toString().trim();
            String userId = AppSettings.userId;
            search(source,userId);
        }
        // The event is still passed on, so the field receives the Enter key as usual.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /*
     * 友盟-统计分析-在每个 Activity的 onResume 方法中调用MobclickAgent.onResume(mContext)
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SubscribeActivity");
        MobclickAgent.onResume(this);
    }

    /*
     * 友盟-统计分析-在每个 Activity的 onPause 方法中调用MobclickAgent.onPause(mContext)
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SubscribeActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化删除按钮
     */
    private void initDeleteText() {
        deleteTextIcon = (ImageView) findViewById(R.id.ivDeleteText);
        deleteTextIcon.setOnClickListener(new ClearSearchListener(SearchActivity.this));
    }

    /**
     * 搜索
     *
     * @param source
     *            搜索关键字
     */
    private void search(String source, String userId) {
        try {
            // Empty or null input sends nothing and instead posts ShowSearchHintTask to the UI
            // thread.
            if (!"".equals(source) && source != null) {
                // Old results are dropped and the list is redrawn before the request goes out, so
                // earlier rows do not stay visible while the new search runs.
                subscribeList.clear();
                adapter.notifyDataSetChanged();
                JSONObject requestJson;
                JSONObject keywordJson = new JSONObject();
                keywordJson.put("keyword", source);
                requestJson = new JSONObject();
                // For the keyword cat, the body is {"search_source":{"keyword":"cat"}}, sent as
                // the single post_data parameter.
                requestJson.put("search_source", keywordJson);

                Log.i("SearchActivity",
                        NBSJSONObjectInstrumentation.toString(requestJson));
                requestParams = new RequestParams();

                requestParams.put("post_data", NBSJSONObjectInstrumentation.toString(requestJson));
                unsubscribeLayout.setVisibility(View.GONE);
                unsubsProgress.setVisibility(View.VISIBLE);

                // SearchResponseHandler receives the reply and gets this activity, so it can reach
                // the list, adapter and progress bar.
                TTAsyncHttp.get(this, NetworkConstants.URL, requestParams,
                        new SearchResponseHandler(this));
            } else {
                SearchActivity.this.runOnUiThread(new ShowSearchHintTask(SearchActivity.this));
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * 设置正方形图片
     *
     */
    private void setSquareSize(ImageView iv) {
        // Writes straight into the icon's existing layout params; it is called once for each newly
        // inflated row, and recycled rows keep the size.
        iv.getLayoutParams().width = (int) itemSize;
        iv.getLayoutParams().height = (int) itemSize;
    }

    /**
     * 显示订阅选择列表
     */
    final void initList() {
        // Binds subscribeList through adapter and routes row taps to SearchItemClickListener.
        subscribeReadyList.setAdapter(adapter);
        subscribeReadyList.setOnItemClickListener(new SearchItemClickListener(SearchActivity.this));
    }

    /**
     * Reads subscribeList on every call, so the rows always match the list's current contents; an
     * item's id is just its position.
     */
    class SubscribeAdapter extends BaseAdapter {
        private SubscribeAdapter() {
        }

        @Override
        public int getCount() {
            return subscribeList.size();
        }

        @Override
        public Object getItem(int position) {
            return subscribeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row gets a holder and the square icon size once; a recycled row takes both
            // back from its tag.
            if (convertView == null) {
                // With a null parent the row is not attached here; the ListView adds it itself.
                convertView = inflater.inflate(R.layout.subscribe_ready_item,
                        null);
                holder = new ViewHolder(convertView);
                setSquareSize(holder.iconView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SubscribeBean subscribeBean = (SubscribeBean) getItem(position);
            holder.checkBox.setChecked(subscribeBean.isChecked());
            holder.titleView.setText(subscribeBean.getSource());
            // Every field is set again on each bind because a recycled row still shows the
            // previous item; a null summary becomes an empty string.
            if (subscribeBean.getSummary() == null) {
                holder.summaryView.setText("");
            } else {
                holder.summaryView.setText(subscribeBean.getSummary());
            }
            if (!StringUtil.isEmpty(subscribeBean.getIcon())) {
                imageLoader.displayImage(subscribeBean.getIcon(),
                        holder.iconView, imageOptions);
            } else {
                // The loader is called with null rather than skipped, so it replaces the icon left
                // over from the row's previous item.
                imageLoader.displayImage(null, holder.iconView, imageOptions);
            }
            return convertView;
        }
    }

    /**
     * Keeps a row's child views so that findViewById runs once per inflated row, not on every
     * bind.
     */
    public static class ViewHolder {
        public TextView titleView;
        public TextView summaryView;
        public ImageView iconView;
        public CheckBox checkBox;

        ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.ready_title_tv);
            summaryView = (TextView) view.findViewById(R.id.ready_summary_tv);
            iconView = (ImageView) view.findViewById(R.id.ready_iv);
            checkBox = (CheckBox) view.findViewById(R.id.ready_select_cb);
        }
    }
}
