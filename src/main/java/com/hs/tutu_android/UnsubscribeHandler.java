/*
 * Handles a successful unsubscribe reply. It shows a toast, deletes the matching local
 * SubscribeBean row, refreshes SubscribeFragment's list if its adapter exists, and then opens
 * MainActivity. The row is matched by the activity's current subscription source_id and systype
 * plus the user's muid. Any exception is caught and printed, which skips the remaining steps.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.widget.Toast;

import com.hs.tutu_android.a.SubscribeSuccessAdapter;
import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.drawer.SubscribeFragment;
import com.hs.tutu_android.tool.JsonUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

class UnsubscribeHandler extends JsonHttpResponseHandler {
	final MoreSetAct activity;

	UnsubscribeHandler(MoreSetAct activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		try {
			if (JsonUtils.isSuccess(response)) {
				Toast.makeText(activity.getApplicationContext(), "退订成功", Toast.LENGTH_SHORT).show();

	        	// Only the first matching row is deleted; if none matches, the list refresh is
	        	// skipped but MainActivity is still opened.
	        	SubscribeBean sub = activity.db.findFirst(Selector.from(SubscribeBean.class).where("source_id", "=", activity.subscribe.getSource_id())
	        			.and(WhereBuilder.b("muid", "=", AppSettings.userId).and("systype", "=", activity.subscribe.getSystype())));
	        	if(sub != null){
		            activity.db.delete(sub);
		            SubscribeSuccessAdapter subscribeadapter=	SubscribeFragment.getAdapter();
		            			if(subscribeadapter!=null){
		            				// Rebuilds the list from the database: the user's rows whose
		            				// flag is not 2, ordered by inserttime with the descending
		            				// flag set.
		            				List<SubscribeBean> list = activity.db.findAll(Selector.from(SubscribeBean.class)
		            						.where("muid", "=", AppSettings.userId).and("flag", "!=", 2).orderBy("inserttime", true));
		            				 if (null != list && 0 < list.size()) {
		            					 SubscribeFragment.setSubscribes(list);
		                                 subscribeadapter.notifyDataSetChanged();
		                                 
		                             } else {
		                            	 // With no rows left, the fragment gets a null list and
		                            	 // refreshEmpty switches it to its empty view.
		                            	 SubscribeFragment.setSubscribes(null);
		                            	 subscribeadapter.notifyDataSetChanged();
		                            	 SubscribeFragment.getInstance().refreshEmpty();
		                             }
		            			}
	        	}

				Intent subscribe_to_container = new Intent(activity, MainActivity.class);
				AppSettings.currentVersionCode = 1;
				activity.startActivity(subscribe_to_container);
				activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}
}
