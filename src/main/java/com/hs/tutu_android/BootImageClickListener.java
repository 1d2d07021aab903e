/*
 * Opens the boot-screen ad target in MyBrowserActicity when the ad image is tapped, reading the
 * target link from the HomeActivity held by the response handler that installed this listener.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.view.View;

class BootImageClickListener implements View.OnClickListener {
    final BootImageResponseHandler handler;

    BootImageClickListener(BootImageResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        // Set before navigating so that HomeLaunchRunnable, which checks splashDone, does not also
        // move the splash screen on.
        handler.activity.splashDone = true;
        Intent intent = new Intent(handler.activity,
                MyBrowserActicity.class);
        intent.putExtra("url", handler.activity.adTargetUrl);
        handler.activity.startActivityForResult(intent, 11);
        handler.activity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }
}
