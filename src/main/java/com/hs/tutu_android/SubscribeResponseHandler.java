/*
 * Handles the JSON list of recommended subscriptions for a SubscribeActivity. On failure it shows
 * the no-connection state. On success it parses data.getrecommendlist_n into SubscribeBeans,
 * refills the static SubscribeActivity.cachedSubscribes and then the activity's recommendList, and
 * calls initListView. If parsing gives nothing, it shows the search prompt and returns early.
 */
package com.hs.tutu_android;

import android.annotation.SuppressLint;
import android.view.View;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.tool.JsonUtils;
import com.hs.tutu_android.tool.StringUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/** 所有订阅列表回调 */
class SubscribeResponseHandler extends JsonHttpResponseHandler {
	final SubscribeActivity activity;

	SubscribeResponseHandler(SubscribeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		// The failure state shows the layout, hides the progress bar, and sets the message in the
		// item title colour with the no_connection image.
		activity.unsubscribeLayout.setVisibility(View.VISIBLE);
		activity.progressBar.setVisibility(View.GONE);
		activity.unsubsText
				.setTextColor(activity.getResources().getColor(R.color.item_title_txt));
		activity.unsubsText.setText("网络连接失败，请稍后再试");
		activity.unsubsImage
				.setBackgroundResource(R.drawable.no_connection);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject responseObject) {
		if (JsonUtils.isSuccess(responseObject)) {
			JSONArray response = responseObject.optJSONObject("data")
					.optJSONObject("getrecommendlist_n")
					.optJSONArray("getrecommendlist_n");
			activity.progressBar.setVisibility(View.GONE);
			// Tapping the empty-state text opens search through EmptyViewClickListener; this is
			// set on every successful response.
			activity.unsubsText.setOnClickListener(new EmptyViewClickListener(
					this));
			if (null != response && response.length() > 0) {
				// 把json解析成List<SubscribeBean>
				List<SubscribeBean> recommendList = JsonUtils
						.json2SubscribeBeans(response, activity.dbUtils, null,
								false);
				// The cache is cleared only when the response array is non-empty, so an empty
				// response keeps the earlier cache.
				SubscribeActivity.cachedSubscribes.clear();
				if (null != recommendList && recommendList.size() > 0) {
					for (SubscribeBean subscribeBean : recommendList) {
						// Inserting each bean at index 0 reverses the order: parsed A, B, C become
						// C, B, A.
						SubscribeActivity.cachedSubscribes.add(
								0, subscribeBean);
					}
				} else {
					activity.unsubscribeLayout
							.setVisibility(View.VISIBLE);
					activity.unsubsText.setTextColor(activity.getResources().getColor(R.color.activity_title_bg));
					activity.unsubsText.setText("点击搜索你感兴趣的频道");
					activity.unsubsImage
							.setBackgroundResource(R.drawable.no_store);
					// Returning here skips initListView, so the list is left as it was.
					return;
				}

				// recommendList receives a copy of the cache's contents, in the same reversed
				// order.
				activity.recommendList.clear();
				if (SubscribeActivity.cachedSubscribes != null
						&& SubscribeActivity.cachedSubscribes.size() > 0) {
					activity.recommendList
							.addAll(SubscribeActivity.cachedSubscribes);
				}

			}
			activity.initListView();
			// The empty state appears only when both subscribeList and the cache are empty and a
			// user id is set.
			if ((null == activity.subscribeList || activity.subscribeList
					.size() == 0)
					&& SubscribeActivity.cachedSubscribes.size() == 0
					&& !StringUtil.isEmpty(AppSettings.userId)) {
				activity.runOnUiThread(new ShowEmptyStateTask(this));
			}
		}
	}
}
