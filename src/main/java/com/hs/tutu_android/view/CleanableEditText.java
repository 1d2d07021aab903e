/*
 * An EditText that adds no behaviour: the constructor only passes context and attributes to the
 * superclass.
 */
package com.hs.tutu_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 登录、注册、找回密码和修改昵称界面的输入框。
 */
public class CleanableEditText extends EditText {

	public CleanableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
