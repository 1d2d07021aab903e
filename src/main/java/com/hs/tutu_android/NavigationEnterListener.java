/*
 * Leaves the first-run navigation screen for the main activity and records in the login
 * preferences that isFirstIn is now false, then closes this screen.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.view.View;

class NavigationEnterListener implements View.OnClickListener {
	final NavigationActivity activity;

	NavigationEnterListener(NavigationActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, MainActivity.class);
		// CLEAR_TOP removes any activities above an existing MainActivity in the task; finish()
		// below then drops this screen as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_left_out);
		activity.loginPrefs.edit().putBoolean("isFirstIn", false).commit();
		activity.finish();
	}
}
