/*
 * Handles the comment POST reply. A failed request just closes the dialog, while a reply that
 * JsonUtils accepts and that carries data.comment raises the new-message flag, reports success to
 * the hosting activity and closes.
 */
package com.hs.tutu_android.dialog;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.tool.JsonUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class CommentResponseHandler extends JsonHttpResponseHandler {
	final CommentDialog dialog;

	CommentResponseHandler(CommentDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
		dialog.dismiss();
	}
	@Override
public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				// 判断返回值 是否错误
				if(JsonUtils.isSuccess(response)) {
	        	// A missing data object makes this chain throw; the catch below swallows it and
	        	// the dialog stays open.
	        	JSONObject comment=response.optJSONObject("data").optJSONObject("comment");
	        	if(comment!=null) {
	        	  comment.optInt("code");
	        	
	        	// 有新消息
	        	AppSettings.hasNewMessage = true;
	        	((CommentDialog.CommentCallback)dialog.getActivity()).onCommentResult(true);
	        	dialog.dismiss();
	        	}
			}
		 } catch (Exception e) {
			 e.printStackTrace();
		}
		}
	
}
