/*
 * After a successful store-sync reply, resets the flag from 1 to 0 on every local StoreEntity row
 * of the current user. Each row is updated separately, touching only the flag column. Any
 * exception from parsing or the database is caught and printed, which leaves rows not yet reached
 * at flag 1.
 */
package com.hs.tutu_android;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.StoreEntity;
import com.hs.tutu_android.tool.JsonUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

class SyncStoreResponseHandler extends JsonHttpResponseHandler {
	final MainActivity activity;

	SyncStoreResponseHandler(MainActivity activity) {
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
				JSONObject data = response.optJSONObject("data");
				LogUtils.d("@@@" + data);
				// Selects rows with flag 1 and muid equal to AppSettings.userId; for example,
				// three such rows lead to three single-column updates.
				List<StoreEntity> syncs = activity.db
						.findAll(Selector.from(StoreEntity.class).where("flag", "=", 1).and("muid", "=", AppSettings.userId));
				// A null or empty result skips the loop.
				if (null != syncs && 0 < syncs.size()) {
					for (int i = 0; i < syncs.size(); i++) {
						StoreEntity store = syncs.get(i);
						store.setFlag(0);
						activity.db.update(store, "flag");
					}
				}
				if (null != data && 0 == data.length()) {

				}

			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

}
