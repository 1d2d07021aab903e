/*
 * Handles the search reply for SearchActivity. On success it rebuilds subscribeList from
 * data.search_source.search_source and calls initList. It then posts ShowResultsTask or
 * ShowNoResultTask to the UI thread, depending on whether the list is empty. On failure it shows
 * the no-connection text and icon in the empty-state layout. Exceptions are printed and swallowed,
 * leaving the views as they were at that point.
 */
package com.hs.tutu_android;

import android.util.Log;
import android.view.View;

import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.tool.JsonUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索数据
 */
class SearchResponseHandler extends JsonHttpResponseHandler {
    final SearchActivity activity;

    SearchResponseHandler(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        this.activity.unsubscribeLayout.setVisibility(View.VISIBLE);
        this.activity.unsubsProgress.setVisibility(View.GONE);
        this.activity.unsubsText.setText("网络连接失败，请稍后再试");
        this.activity.unsubsIcon.setBackgroundResource(R.drawable.no_connection);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Log.i("SearchActivity", new StringBuilder("response").append(NBSJSONObjectInstrumentation.toString(response)).toString());
        try {
            if (JsonUtils.isSuccess(response)) {
                // If the data or search_source object is missing, this line throws before any view
                // changes, and the catch below absorbs it.
                JSONArray sources = response.optJSONObject("data").optJSONObject("search_source").optJSONArray("search_source");
                this.activity.unsubsProgress.setVisibility(View.GONE);
                if ((sources != null) && (sources.length() > 0))
                    for (int i = 0; i < sources.length(); i++) {
                        // The whole array is converted on each pass after subscribeList is
                        // cleared, so after the loop the list holds one copy of the results, not
                        // one per array element.
                        List<SubscribeBean> beans = JsonUtils.json2SearchSubscribeBeans(sources);
                        this.activity.subscribeList.clear();
                        if ((beans != null) && (beans.size() > 0)) {
                            Iterator<SubscribeBean> iterator = beans.iterator();
                            while (iterator.hasNext()) {
                                SubscribeBean bean = iterator.next();
                                // Inserting each bean at index 0 reverses the order: beans A, B, C
                                // end up as C, B, A.
                                this.activity.subscribeList.add(0, bean);
                            }
                        }
                        Log.i("SearchActivity", "size:" + this.activity.subscribeList.size());
                    }
                this.activity.initList();
                // initList runs before either task is posted. Both tasks call notifyDataSetChanged
                // only when an adapter exists.
                if ((this.activity.subscribeList != null) && (this.activity.subscribeList.size() != 0))
                    this.activity.runOnUiThread(new ShowResultsTask(this));
                else
                    this.activity.runOnUiThread(new ShowNoResultTask(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
