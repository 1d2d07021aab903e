/*
 * Handles the recommendation reply for SubscribeFragment. On a success response it parses the
 * getrecommendlist_n array into beans and puts new ones at the front of the shared list. It then
 * either rebinds the list or shows the empty view. Failures leave the screen as it was.
 */
package com.hs.tutu_android.drawer;

import android.util.Log;
import android.view.View;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.tool.JsonUtils;
import com.hs.tutu_android.tool.StringUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class SubscribeResponseHandler
  extends JsonHttpResponseHandler
{
  final SubscribeFragment fragment;
  /**
   * The uid the request was built with; empty or null means an anonymous request.
   */
  private final String uid;

  SubscribeResponseHandler(SubscribeFragment fragment, String uid)
  {
    this.fragment = fragment;
    this.uid = uid;
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
  {
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, JSONObject response)
  {
    // Replies that JsonUtils.isSuccess rejects change nothing.
    if (JsonUtils.isSuccess(response))
    {
      JSONObject data = response.optJSONObject("data");
      // The array sits at data.getrecommendlist_n.getrecommendlist_n.
      data = data.optJSONObject("getrecommendlist_n");
      JSONArray recommendArray = data.optJSONArray("getrecommendlist_n");
      if ((recommendArray != null) && (recommendArray.length() > 0))
      {
        // The parser also gets the database, the uid and the fragment's isAnonymous flag as set by
        // the latest buildRequestJson.
        List<SubscribeBean> received = JsonUtils.json2SubscribeBeans(recommendArray, this.fragment.dbUtils, this.uid, this.fragment.isAnonymous);
        if ((received != null) && (received.size() > 0))
          for (SubscribeBean subscribe : received)
          {
            if (SubscribeFragment.subscribes == null) {
              SubscribeFragment.subscribes = new ArrayList();
            }
            if (!SubscribeFragment.subscribes.contains(subscribe)) {
              // Each new bean goes to index 0, so received [A, B] on a list [C] gives [B, A, C].
              // Beans already present, as judged by equals, are skipped.
              SubscribeFragment.subscribes.add(0, subscribe);
            }
          }
        else if (AppSettings.currentVersionCode != 1) {
          // Reached when the array parses to no beans and currentVersionCode is not 1; the screen
          // is left unchanged.
          return;
        }
      }
      Log.e("@@@", "uid========" + this.uid + "status" + (this.fragment.listView.getVisibility() == View.VISIBLE));

      // For an anonymous reply with rows, show the list and set hasUser so the following bindList
      // builds the adapter.
      if ((StringUtil.isEmpty(this.uid)) && (SubscribeFragment.subscribes != null) && (SubscribeFragment.subscribes.size() > 0))
      {
        Log.e("@@@", "uid========" + this.uid);
        this.fragment.listView.setVisibility(View.VISIBLE);
        this.fragment.emptyLayout.setVisibility(View.GONE);
        this.fragment.hasUser = true;
      }
      if ((SubscribeFragment.subscribes != null) && (SubscribeFragment.subscribes.size() > 0))
      {
        // When hasUser is set, bindList reloads the shared list from the database through
        // loadSubscribes, so the stored rows for the current user are what gets shown.
        this.fragment.bindList();

        if (((this.fragment.allSubscribes == null) || (this.fragment.allSubscribes.size() == 0)) && (SubscribeFragment.subscribes != null) && (SubscribeFragment.subscribes.size() == 0) && (!StringUtil.isEmpty(AppSettings.userId)))
        {
          this.fragment.activity.runOnUiThread(new ResponseEmptyRunnable(this));

          return;
        }
      }
      else
      {
        // No rows at all: show the empty view.
        this.fragment.refreshEmpty();
      }
    }
  }
}
