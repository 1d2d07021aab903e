package com.hs.tutu_android.dialog;

import android.annotation.SuppressLint;
import android.widget.PopupWindow;

/**
 * 自定义pop框
 */
@SuppressLint("ClickableViewAccessibility")
public class ClickablePopupWindow extends PopupWindow{

}
