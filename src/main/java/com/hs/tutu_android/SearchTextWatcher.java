/*
 * Shows the search screen's clear icon while the search box holds any text and hides it when the
 * box is empty; only afterTextChanged acts.
 */
package com.hs.tutu_android;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 搜索框内容监听：有文字时显示清除按钮，没有文字时隐藏
 */
class SearchTextWatcher implements TextWatcher {
    final SearchActivity activity;

    SearchTextWatcher(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // GONE rather than INVISIBLE, so the hidden icon takes up no space.
        this.activity.deleteTextIcon.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
