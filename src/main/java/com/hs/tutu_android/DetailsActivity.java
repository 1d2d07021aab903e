/*
 * Shows one article as a web page placed at the head of a list of its comments, and loads those
 * comments from the server a page at a time. onCreate reads the NewsEntity passed in the Intent
 * and opens TUTU.db. It then wires the toolbar, builds the list and starts the web page, and only
 * then asks for page 0. Each comment request is posted as a JSON string and its reply goes to
 * CommentLoadHandler together with the page number asked for. The paging state (pageNumber,
 * commentList, commentFooter) is package-private, and the listener and handler objects are each
 * built with this activity.
 */
package com.hs.tutu_android;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.hs.tutu_android.a.CommentAdapter;
import com.hs.tutu_android.app.AppApplication;
import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.base.BaseActivity;
import com.hs.tutu_android.bean.CommentBean;
import com.hs.tutu_android.bean.NewsEntity;
import com.hs.tutu_android.bean.ShareBean;
import com.hs.tutu_android.bean.StoreEntity;
import com.hs.tutu_android.dialog.CommentDialog;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.hs.tutu_android.view.MyWebView;
import com.hs.tutu_android.view.XListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.piwik.sdk.Tracker;

/**
 * 文章详情：网页正文在评论列表的头部，评论按页加载
 */
public class DetailsActivity extends BaseActivity implements CommentDialog.CommentCallback {

	@ViewInject(R.id.xll_wb_comm)
	XListView commentListView;
	@ViewInject(R.id.detail_back_ib)
	private ImageButton backButton;
	@ViewInject(R.id.toolbar_left)
	private CheckBox favoriteCheck;
	@ViewInject(R.id.toolbar_right)
	private ImageButton shareButton;
	@ViewInject(R.id.toolbar_comment)
	private ImageButton commentButton;
	@ViewInject(R.id.toolbar_genduo)
	private ImageButton moreButton;
	/**
	 * Not injected, because it sits in the list header that initListView inflates; it is null
	 * until that method runs.
	 */
	MyWebView webView;
	/**
	 * 暂无评论提示，在网页头部里
	 */
	View noCommentView;
	/**
	 * 加载更多提示，列表脚里的内容
	 */
	View commentFooter;
	/**
	 * The article's mId keys both the favourite lookup and the comment requests, and its newsUrl
	 * is both the page loaded and the link shared.
	 */
	NewsEntity news;
	ShareBean shareBean;
	Tracker tracker;
	/**
	 * Opened on TUTU.db, the same database name the main and source screens use.
	 */
	DbUtils dbUtils;
	/**
	 * 网页是否滚到了底部
	 */
	boolean webAtBottom = false;
	/**
	 * Page of comments last asked for; pages hold 10 comments and start at 0.
	 */
	int pageNumber = 0;
	/**
	 * 评论总数，由服务器返回
	 */
	int commentTotal;
	/**
	 * The CommentAdapter reads this list, so whoever changes it must call notifyDataSetChanged
	 * afterwards, as onCommentResult does.
	 */
	ArrayList<CommentBean> commentList = new ArrayList<CommentBean>();
	CommentAdapter commentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.details);
		// Injection looks views up in the content view, so it must follow setContentView.
		ViewUtils.inject(this);
		// The Intent must carry a NewsEntity under "news"; every later step of onCreate reads it.
		news = (NewsEntity) getIntent().getSerializableExtra("news");
		dbUtils = DbUtils.create(this, "TUTU.db");
		tracker = AppApplication.getInstance().getTracker();
		initToolBar();
		initListView();
		// initWebView uses the webView that initListView takes from the header, so this order must
		// hold.
		initWebView();
		shareBean = new ShareBean();
		shareBean.setTitle(news.getTitle());
		shareBean.setTitleUrl(news.getNewsUrl());
		shareBean.setImgUrl(news.getImg());
		loadPage(pageNumber);
	}

	/**
	 * Hides the unused more button, wires the back, share and comment buttons, and then shows
	 * whether this article is stored as a favourite.
	 */
	private void initToolBar() {
		moreButton.setVisibility(View.GONE);
		backButton.setOnClickListener(new DetailsCloseClickListener(this));
		shareButton.setOnClickListener(new DetailsShareClickListener(this));
		commentButton.setOnClickListener(new CommentClickListener(this));
		// The state is set before the listener, so showing a stored favourite saves nothing.
		try {
			StoreEntity store = findStore(news.getMId(), dbUtils);
			// Checked only when a row exists and its flag is not 2, the flag MainActivity sends as
			// an unfavourite. For example, flag 0 or 1 shows checked, while flag 2 or no row at
			// all shows unchecked.
			favoriteCheck.setChecked(store != null && store.getFlag() != 2);
		} catch (DbException e) {
			// On a database error the box keeps its layout default, and the listener is still
			// attached below.
			e.printStackTrace();
		}
		favoriteCheck.setOnCheckedChangeListener(new FavoriteCheckedListener(this));
	}

	/**
	 * The web page is the list's header. The footer is shown while more pages may follow; the
	 * pages load when the list comes to rest at its end (PagingScrollListener), so the list's own
	 * pull actions stay off. The list gets its adapter at once, since a ListView shows its headers
	 * only through one.
	 */
	private void initListView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View header = inflater.inflate(R.layout.webview_header, null);
		webView = (MyWebView) header.findViewById(R.id.wb_details);
		noCommentView = header.findViewById(R.id.ll_nocomm);
		// Only the footer's content is hidden, so that the footer row itself shrinks to nothing.
		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		commentFooter = footer.findViewById(R.id.xlistview_footer_content);
		commentListView.setPullRefreshEnable(false);
		commentListView.addHeaderView(header);
		// Passing false for isSelectable means the footer row cannot be clicked or selected.
		commentListView.addFooterView(footer, null, false);
		commentAdapter = new CommentAdapter(this, commentList);
		commentListView.setAdapter(commentAdapter);
		commentListView.setOnScrollListener(new PagingScrollListener(this));
		commentListView.setOnItemClickListener(new ItemLogClickListener(this));
	}

	/**
	 * Turns on JavaScript and DOM storage for the article page, passes scroll changes to
	 * WebScrollListener and loads the article's URL.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// With a WebViewClient set, links the user follows open inside this view and are not
		// handed to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setOnCustomScroolChangeListener(new WebScrollListener(this));
		webView.loadUrl(news.getNewsUrl());
	}

	/**
	 * 本地收藏记录，按文章 mId 查找
	 */
	StoreEntity findStore(String mId, DbUtils dbUtils) throws DbException {
		return dbUtils.findFirst(Selector.from(StoreEntity.class).where("mId", "=", mId));
	}

	/**
	 * 请求一页评论，CommentLoadHandler 处理返回
	 */
	void loadPage(int page) {
		RequestParams params = new RequestParams();
		// The whole JSON text travels as a single form field named post_data.
		params.put("post_data", buildCommentJson(page));
		// The page number goes to the handler, so each reply is tied to the page it answers.
		TTAsyncHttp.post(this, NetworkConstants.URL, params, new CommentLoadHandler(this, page));
	}

	/**
	 * Builds {"get_comment":{"pid":...,"page":...,"limit":10}}; pid is the article's mId, as in
	 * the comment request.
	 */
	private String buildCommentJson(int page) {
		JSONObject json = new JSONObject();
		JSONObject getComment = new JSONObject();
		try {
			getComment.put("pid", news.getMId());
			getComment.put("page", page);
			// Ten comments per page, matching the page size stated for pageNumber.
			getComment.put("limit", 10);
			json.put("get_comment", getComment);
		} catch (JSONException e) {
			// None of these values can make put throw here; if one did, the parts already added
			// would still be sent.
			e.printStackTrace();
		}
		return NBSJSONObjectInstrumentation.toString(json);
	}

	/**
	 * 评论发表成功后从第一页重新加载评论
	 */
	@Override
	public void onCommentResult(boolean isSuccess) {
		// A failed post changes nothing on screen.
		if (isSuccess) {
			MobclickAgent.onEvent(this, AppSettings.commentOkTag);
			// Cleared first, so page 0's comments replace the old list instead of being added
			// after it.
			commentList.clear();
			commentAdapter.notifyDataSetChanged();
			// The footer shows again because more pages may follow the fresh first page.
			commentFooter.setVisibility(View.VISIBLE);
			pageNumber = 0;
			loadPage(pageNumber);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the closing uses this slide pair instead of the default animation.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so Umeng counts this page only while it is in front.
		MobclickAgent.onPageStart("DetailsActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DetailsActivity");
		MobclickAgent.onPause(this);
	}
}
