package com.hs.tutu_android.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.hs.tutu_android.gesture.SwipeBackListener;
import com.lidroid.xutils.DbUtils;

/**
 * Base of the app's screens. It sets no content, so subclasses may still request window features
 * after super.onCreate. A swipe to the right on a part of the screen that no view handles goes
 * back (SwipeBackListener).
 */
public class BaseActivity extends Activity {

	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, new SwipeBackListener(this));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	/** 短时提示 */
	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/** 本地数据库 TUTU.db */
	public DbUtils getDbUtils() {
		return DbUtils.create(this, "TUTU.db");
	}
}
