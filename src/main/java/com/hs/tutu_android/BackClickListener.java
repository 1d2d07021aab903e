/*
 * Handles the back button of a SubActivity: it steps back once in the web view if there is
 * history, and otherwise leaves the screen by finishing a standalone activity or by starting
 * MainActivity.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.view.View;

import com.hs.tutu_android.app.AppSettings;

class BackClickListener implements View.OnClickListener {
	final SubActivity activity;

	BackClickListener(SubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// hasWebHistory is cleared after one goBack, so the next tap leaves the screen even if the
		// web view has more pages behind it.
		if(activity.hasWebHistory){
			activity.webView.goBack();
		     activity.hasWebHistory=false;
		  }else{
			  if(activity.isStandalone){
				activity.finish();
			}else{
				Intent backIntent = new Intent(activity, MainActivity.class);
				AppSettings.currentVersionCode=1;
				activity.startActivity(backIntent);
			}
				// The slide animation plays on both ways of leaving, but not on the web-history
				// step.
				activity.overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);				
		  }
		
			
	}
}
