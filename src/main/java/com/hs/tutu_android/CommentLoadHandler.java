/*
 * Processes one page of comments for DetailsActivity and writes straight into that activity's
 * shared commentList, adapter and views. On page 0, a reply with no comment block resets the list
 * and shows the empty-state view. On later pages the same case only hides the footer. A reply with
 * comments adds them to the existing list. A failed request changes nothing.
 */
package com.hs.tutu_android;

import android.view.View;

import com.hs.tutu_android.a.CommentAdapter;
import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.CommentBean;
import com.hs.tutu_android.tool.JsonUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommentLoadHandler extends JsonHttpResponseHandler {
    /**
     * Page index of this request. Only 0 counts as the first page when deciding whether to reset
     * the list.
     */
    private final int page;
    final DetailsActivity activity;
    /**
     * Holds the beans parsed from the last non-empty result array. The same objects are also
     * appended to the activity's list.
     */
    private ArrayList<CommentBean> comments;

    CommentLoadHandler(DetailsActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }
    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONObject response) {
        try {
            boolean success = JsonUtils
                    .isSuccess(response);
            if (success) {

                // The comment block sits two levels deep, under data.get_comment.get_comment. A reply
                // that lacks either outer level counts as having no comment block.
                JSONObject data = response.optJSONObject("data");
                JSONObject outer = data == null ? null : data.optJSONObject("get_comment");
                JSONObject commentBlock = outer == null ? null : outer.optJSONObject("get_comment");
                if (commentBlock == null) {
                    // The footer is hidden whenever the reply has no comment block, whatever the
                    // page.
                    activity.commentFooter.setVisibility(View.GONE);
                    if (page == 0) {
                        activity.commentList.clear();
                        // A fresh adapter over the now-empty list replaces any earlier one, so
                        // rows from a previous load disappear.
                        activity.commentAdapter = new CommentAdapter(activity, activity.commentList);
                        activity.commentListView.setDividerHeight(0);
                        activity.noCommentView.setVisibility(View.VISIBLE);
                        activity.commentListView.setAdapter(activity.commentAdapter);
                    }
                } else {
                    activity.noCommentView.setVisibility(View.GONE);
                    activity.commentListView.setDividerHeight(2);
                    // optInt yields 0 when total is absent.
                    activity.commentTotal = commentBlock.optInt("total");
                    JSONArray results = commentBlock.optJSONArray("result");
                    // A missing or empty result array leaves the list and adapter untouched, even
                    // though the empty view was already hidden and the total updated.
                    if (results != null
                            && results.length() > 0) {
                        comments = (ArrayList<CommentBean>) JsonUtils
                                .json2CommentBeans(results);
                        activity.commentList.addAll(comments);
                        // Results add up across pages. For example, 10 rows from page 0 plus 10
                        // from page 1 give 20 rows. They are shown either by notifying the
                        // existing adapter or by creating one when the first data arrives.
                        if (null != activity.commentAdapter) {
                            activity.commentAdapter.notifyDataSetChanged();
                        } else {
                            activity.commentAdapter = new CommentAdapter(activity, activity.commentList);
                            activity.commentListView.setAdapter(activity.commentAdapter);
                        }
                        // A successful comment load also clears the global new-message flag.
                        if (AppSettings.hasNewMessage) {
                            AppSettings.hasNewMessage = false;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
