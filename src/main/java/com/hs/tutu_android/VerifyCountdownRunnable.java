/*
 * Drives the resend countdown on the verification-code button. It reposts itself on
 * countdownHandler every second until countdownSeconds reaches 0, then re-enables the button and
 * resets the counter to 60.
 */
package com.hs.tutu_android;

class VerifyCountdownRunnable implements Runnable{
    final FindPasActivity activity;

    VerifyCountdownRunnable(FindPasActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        if (activity.countdownSeconds <= 0) {
            activity.authCodeText.setClickable(true);
            activity.authCodeText.setText("获取验证码");
            activity.authCodeText.setTextColor(activity.getResources().getColor(R.color.activity_title_bg));
            activity.countdownSeconds = 60;
        } else {
            // The decrement comes before the display, so a countdown starting at 60 shows 59 on
            // its first tick.
            activity.countdownSeconds--;
            activity.authCodeText.setTextColor(activity.getResources().getColor(R.color.my_gray));
            activity.authCodeText.setText("重发(" +  activity.countdownSeconds + ")");
            activity.countdownHandler.postDelayed(this, 1000);
        }
    }
}
