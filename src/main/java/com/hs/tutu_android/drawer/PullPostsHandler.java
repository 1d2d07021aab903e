/*
 * Handles the reply to fetchNews. It restores the title-bar refresh button, prepends new posts to
 * newsList and shows a banner with their count or a no-update note. onSuccess and onFailure store
 * the status code in the fragment's lastStatusCode, and onFinish reads it to show a network banner
 * for 0 and 500.
 */
package com.hs.tutu_android.drawer;

import android.view.View;

import com.hs.tutu_android.R;
import com.hs.tutu_android.bean.NewsEntity;
import com.hs.tutu_android.tool.JsonUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PullPostsHandler extends JsonHttpResponseHandler {
	final NewsFragment owner;

	PullPostsHandler(NewsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		this.owner.lastStatusCode = statusCode;
		this.owner.progressBar.setVisibility(View.GONE);
		this.owner.refreshButton.setVisibility(View.VISIBLE);
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		this.owner.progressBar.setVisibility(View.GONE);
		this.owner.refreshButton.setVisibility(View.VISIBLE);
		this.owner.lastStatusCode = statusCode;
		try {
			if(JsonUtils.isSuccess(response)){
				this.owner.stopLoading();
				// The posts sit at data.getpullpostlist_jx.getpullpostlist_jx.
				JSONObject dataObject = response.optJSONObject("data");
				JSONObject arrayObject = dataObject.optJSONObject("getpullpostlist_jx");
				JSONArray jsonArray = arrayObject.optJSONArray("getpullpostlist_jx");
				LogUtils.d("@@@"+jsonArray);
				// With no new posts it shows the note for 1.5 s, and shows the no-article image
				// only if the database is also empty.
				if(null == jsonArray || jsonArray.length() == 0){
					this.owner.stopLoading();
					// getString needs the fragment to be attached to its activity.
					if(this.owner.isAdded()) {
						this.owner.showNotify(this.owner.getString(R.string.no_update), 0, 1500);
					}
					List<NewsEntity> list = this.owner.dbUtils.findAll(Selector.from(NewsEntity.class));
					if(null == list || list.size() == 0){
						this.owner.noArticleView.setVisibility(View.VISIBLE);
					}
					return;
				}
				this.owner.pullList = (ArrayList<NewsEntity>) JsonUtils.json2NewsEntitys(jsonArray, this.owner.dbUtils);
				if(null != this.owner.pullList && this.owner.pullList.size() > 0){
					// Reversed before prepending, so [a, b, c] puts c at the top of the list.
					Collections.reverse(this.owner.pullList);
					this.owner.newsList.addAll(0, this.owner.pullList);
					if(this.owner.pullList.size() > 0){
						// Message 0 rebinds the adapter over the grown newsList.
						this.owner.handler.sendEmptyMessage(0);
						if(this.owner.isAdded()){
							this.owner.showNotify(this.owner.getString(R.string.ss_pattern_update), this.owner.pullList.size(),1500);
						}
						this.owner.pullList.clear();
					}
					this.owner.noArticleView.setVisibility(View.GONE);
				}
			}else{
				this.owner.stopLoading();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (DbException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onFinish() {
		// Expects onSuccess or onFailure to have stored the code already: 0 shows the
		// no-connection banner, 500 a network-error banner, other non-200 codes only stop loading,
		// and 200 leaves what onSuccess did.
		if(this.owner.lastStatusCode == 0){
			this.owner.stopLoading();
			this.owner.showNotify(this.owner.getString(R.string.not_net_connection), 0, 1500);
		}else if(this.owner.lastStatusCode != 200){
			if(this.owner.lastStatusCode == 500){
				this.owner.stopLoading();
				this.owner.showNotify("网络异常",0,1500);
			}else{
				this.owner.stopLoading();
			}
		}
	}
}
