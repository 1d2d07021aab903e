/*
 * Takes the JSON news list for a SubscribeDetailActivity, merges it into the activity's newsList,
 * then messages the activity's handler to show or refresh the list. The activity's noMoreData flag
 * picks the mode: false replaces the list and true appends to it. On failure it stops the refresh
 * and posts ShowNetErrorTask on the UI thread.
 */
package com.hs.tutu_android;

import com.hs.tutu_android.bean.NewsEntity;
import com.hs.tutu_android.tool.JsonUtils;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载更多新闻回调接口
 * 
 */
class NewsListResponseHandler extends JsonHttpResponseHandler {
	final SubscribeDetailActivity activity;
	/**
	 * The expected page size: if the list is shorter than this after merging, pull-to-load is
	 * turned off.
	 */
	private final int pageSize;
	private ArrayList<NewsEntity> newsEntities;

	NewsListResponseHandler(SubscribeDetailActivity activity, final int pageSize) {
		this.activity = activity;
		this.pageSize = pageSize;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		activity.stopListRefresh();
		activity.runOnUiThread(new ShowNetErrorTask(this));
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject responseObject) {
		try {
			if (JsonUtils.isSuccess(responseObject)) {
				activity.stopListRefresh();// 隐藏下拉刷新的View（圈圈）
				JSONArray response = responseObject.optJSONObject("data")
						.optJSONObject("getrecommendbyid")
						.optJSONArray("getrecommendbyid");
				LogUtils.d("@@@"+response);
				// An absent or empty array turns off load-more and leaves the list as it is,
				// because the block below needs entries.
				if (null == response || response.length() == 0) {
					activity.listView.setPullLoadEnable(false);
				}
				newsEntities = (ArrayList<NewsEntity>) JsonUtils
						.json2NewsEntitys(response);

				if (null != newsEntities && newsEntities.size() > 0) {
					// With noMoreData false, the page replaces the list and message 0 sets the
					// adapter; with true, it appends, and messages 333 then 2 turn off load-more
					// and refresh the adapter.
					if (!activity.noMoreData) {
						activity.newsList.clear();// 清空缓存List
						activity.newsList.addAll(0, newsEntities);

					} else {
						activity.newsList.addAll(newsEntities);// 将新获取到的List添加到缓存List
						activity.handler.sendEmptyMessage(333);
						activity.loadingMore = false;
					}

					if (!activity.noMoreData) {
						activity.handler.sendEmptyMessage(0);
						activity.refreshing = false;
					} else {
						activity.handler.sendEmptyMessage(2);// 发送刷新列表消息
					}
					// 下拉刷新取到所有资讯之后需要对之后的每次请求做判断处理
					if (activity.newsList.size() < pageSize) {
						activity.listView.setPullLoadEnable(false);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
