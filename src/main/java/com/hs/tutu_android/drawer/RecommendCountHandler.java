/*
 * Handles the reply to requestNews. A positive count from the server becomes a 5 s banner that the
 * user can tap to refresh. After a successful reply, an empty database shows the no-article image.
 */
package com.hs.tutu_android.drawer;

import android.view.View;

import com.hs.tutu_android.R;
import com.hs.tutu_android.bean.NewsEntity;
import com.hs.tutu_android.tool.JsonUtils;
import com.hs.tutu_android.tool.StringUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

class RecommendCountHandler extends JsonHttpResponseHandler {
	final NewsFragment owner;

	RecommendCountHandler(NewsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		// Banners show only while owner.isAdded() returns true.
		if(owner.isAdded()){
			owner.showNotify(owner.getString(R.string.not_net_connection),0,1500);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		if(JsonUtils.isSuccess(response)){
			JSONObject data = response.optJSONObject("data");
			// The count arrives as a string; an empty one shows no banner.
			String rn = data.optString("getrecommendnum_jx");
			LogUtils.d("@@@"+rn);
			if(!StringUtil.isEmpty(rn)){
				int recommendNum = Integer.parseInt(rn);
				if(recommendNum > 0 && owner.isAdded()){
					// For example, a count of "3" puts 3 in place of %1$d, and the tap then
					// fetches 3 posts.
					owner.showNotify("有%1$d篇新文章，点击刷新", recommendNum, 5000);
				}
			}
			try {
				List<NewsEntity> list = owner.dbUtils.findAll(Selector.from(NewsEntity.class));
				if (list == null || list.size() == 0) {
					owner.noArticleView.setVisibility(View.VISIBLE);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
}
