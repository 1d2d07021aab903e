package com.hs.tutu_android.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.hs.tutu_android.base.BaseActivity;

/**
 * 手势监听等操作
 */
public class SwipeBackListener implements GestureDetector.OnGestureListener{
	BaseActivity activity;
	/** Set once this gesture has gone back; the next down starts a new gesture. */
	boolean wentBack;
	
	public SwipeBackListener(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		wentBack = false;
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean handled = false;
		// Goes back when the finger is more than 200 px right of the down point and has drifted
		// less than 60 px vertically.
		if(!wentBack && e2.getX()- e1.getX() > 200 && Math.abs(e1.getY()-e2.getY())<60){
			handled = true;
			wentBack = true;
			activity.onBackPressed();
		}
		// e1 stays the down event for the whole gesture, so later scroll events past the threshold
		// would go back again; wentBack lets only the first one through.
		return handled;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
