/*
 * Full-screen comment input for one news item. It opens with the soft keyboard up, and the send
 * button, back key and taps above the input bar are wired to helper listeners that each hold this
 * dialog. A send flattens the typed text, wraps it with the item id and the current user and
 * device ids into a JSON string, and posts it as the single post_data parameter.
 * CommentResponseHandler then closes the dialog and, on success, notifies the hosting activity
 * through CommentCallback.
 */
package com.hs.tutu_android.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.hs.tutu_android.R;
import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.NewsEntity;
import com.hs.tutu_android.netconfig.NetworkConstants;
import com.hs.tutu_android.tool.TTAsyncHttp;
import com.hs.tutu_android.view.MyEditText;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDialog extends DialogFragment{
	private NewsEntity news;
	Context context;
	private Button sendButton;
	MyEditText commentEdit;
	View rootView;

	/** Used when the system re-creates the dialog; the news item comes back from the arguments. */
	public CommentDialog(){
	}

	/**
	 * Stores the item in the arguments as well as the field, so onCreate can restore it when the
	 * system re-creates the fragment with the empty constructor.
	 */
	public CommentDialog(NewsEntity news){
		this.news = news;
		Bundle args = new Bundle();
		args.putSerializable("news", news);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		news = (NewsEntity) getArguments().getSerializable("news");
		this.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
	}
	
	/**
	 * 隐藏/显示软键盘
	 */
	private void toggleKeyboard(){
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
		        Context.INPUT_METHOD_SERVICE);
		// This toggles rather than shows: if the keyboard is already up, the call hides it.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.comment_dialog, container);
		context = getActivity();
		sendButton = (Button) rootView.findViewById(R.id.comm_bt);
		commentEdit = (MyEditText) rootView.findViewById(R.id.comm_et);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.alert_dark)));

		// Focus goes to the field before the toggle so the keyboard opens for it.
		commentEdit.requestFocus();
		toggleKeyboard();
		sendButton.setOnClickListener(new SendClickListener(this));
		rootView.setOnTouchListener(new CommentTouchListener(this));
		commentEdit.setOnKeyListener(new CommentKeyListener(this));
		return rootView;
	}
	
	
	
	//将制表符和换行替换为空格，null 返回空串
		public String flattenText(String text) {  
			// Example: "a\tb\r\nc" becomes "a b  c", since the \r and the \n are each replaced,
			// leaving two spaces.
			String result = "";
			  if(text != null){
			   result = Pattern.compile("\t|\r|\n").matcher(text).replaceAll(" ");  
			  }else{  
			   result = "";  
			  }
			return result;
		}  
		
		/**
		 * Produces {"comment":{"pid","uid","device_id","content"}}; pid is left out when news is
		 * null, and a JSONException is only logged, returning whatever was built so far.
		 */
		private String buildCommentJson(String content){
			JSONObject server = new JSONObject();
			JSONObject comment = new JSONObject();
			try {
				if(news != null){
				comment.put("pid", news.getMId());
				}
				comment.put("uid", AppSettings.userId);
				comment.put("device_id", AppSettings.deviceId);
				comment.put("content", content);	
			server.put("comment", comment);	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return NBSJSONObjectInstrumentation.toString(server);
		}
		
		
		final void submitComment(){
			String content = commentEdit.getText().toString();
			content = flattenText(content); 
			RequestParams params = new RequestParams();
			String value = buildCommentJson(content);
			params.put("post_data", value);
			TTAsyncHttp.post(context, NetworkConstants.URL, params, new CommentResponseHandler(this));
			
		}
	/**
	 * dialog 回调
	 *
	 */
	public static interface CommentCallback{
		/**
		 * @param isSuccess true：成功	     false:失败
		 */
		void onCommentResult(boolean isSuccess);
	}
	
}
