/*
 * Creates one ShowTipsView up front and writes its package-private target and delay fields
 * directly. Every setter returns the builder so calls can chain, and build returns that same view
 * instance.
 */
package com.hs.tutu_android.view.tipsview;

import android.app.Activity;
import android.view.View;

/**
 * 组装一个 ShowTipsView：setTarget 指定要圈出的控件，setDelay 指定显示前的等待毫秒数。
 */
public class ShowTipsBuilder {
	private final ShowTipsView mTipsView;

	public ShowTipsBuilder(Activity activity) {
		mTipsView = new ShowTipsView(activity);
	}

	public ShowTipsBuilder setTarget(View target) {
		mTipsView.target = target;
		return this;
	}

	public ShowTipsBuilder setDelay(int delay) {
		mTipsView.delay = delay;
		return this;
	}

	public ShowTipsView build() {
		return mTipsView;
	}
}
