/*
 * Handles the server's favorites-list reply for StoreActivity and stops the list refresh on both
 * failure and success. On success, an empty list shows the empty state only when nothing is loaded
 * locally. A non-empty list is converted to StoreEntity objects, prepended to stores and announced
 * to the handler with message 0. Exceptions are printed and swallowed.
 */
package com.hs.tutu_android;

import com.hs.tutu_android.bean.StoreEntity;
import com.hs.tutu_android.tool.JsonUtils;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class StoreListResponseHandler extends JsonHttpResponseHandler {
    final StoreActivity activity;

    StoreListResponseHandler(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        this.activity.stopListRefresh();
        super.onFailure(statusCode, headers, throwable, response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            this.activity.stopListRefresh();
            if (JsonUtils.isSuccess(response)) {
                JSONArray bookmarks = response.optJSONObject("data").optJSONObject("getbookmarklist").optJSONArray("getbookmarklist");
                LogUtils.d("@@@" + bookmarks);
                if ((bookmarks == null) || (bookmarks.length() == 0)) {
                    this.activity.stopListRefresh();
                    if ((this.activity.stores == null) || (this.activity.stores.size() <= 0)) {
                        this.activity.showEmptyState(true);
                    }
                } else {
                    // json2StoreEntitys receives the activity's dbUtils, and its result is cast to
                    // ArrayList, so it must return one.
                    this.activity.storeList = ((ArrayList<StoreEntity>) JsonUtils.json2StoreEntitys(bookmarks, this.activity.dbUtils));
                    if ((this.activity.storeList != null) && (this.activity.storeList.size() > 0)) {
                        // Reversing and then inserting at index 0 puts the server items, in
                        // reverse, ahead of existing rows. Server A, B, C before local X gives C,
                        // B, A, X.
                        Collections.reverse(this.activity.storeList);
                        this.activity.stores.addAll(0, this.activity.storeList);
                        if (this.activity.storeList.size() > 0) {
                            // Message 0 makes StoreMessageHandler attach the adapter and refresh.
                            // storeList can be cleared afterwards because its items now live in
                            // stores.
                            this.activity.handler.sendEmptyMessage(0);
                            this.activity.storeList.clear();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
