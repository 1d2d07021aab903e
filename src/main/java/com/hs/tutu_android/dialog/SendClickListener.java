/*
 * Send button handler: blank or whitespace-only input shows a toast and sends nothing; otherwise
 * submitComment posts the text, which is flattened but not trimmed.
 */
package com.hs.tutu_android.dialog;

import android.view.View;
import android.widget.Toast;

import com.hs.tutu_android.tool.StringUtil;

class SendClickListener implements View.OnClickListener {
	final CommentDialog dialog;

	SendClickListener(CommentDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (StringUtil.isEmpty(dialog.commentEdit.getText().toString().trim())) {
			Toast.makeText(v.getContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
		} else {
			// 发送请求
			dialog.submitComment();
		}
	}
}
