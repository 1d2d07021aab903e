/*
 * Runs the resend countdown on RegistActivity's authCodeView, reposting itself every second
 * through the activity's handler until countdown reaches zero, then restores the button.
 */
package com.hs.tutu_android;

/**
 * 验证码重发倒计时
 */
class CodeCountdownTask implements Runnable {
    final RegistActivity activity;

    CodeCountdownTask(RegistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // At zero or below, the button becomes clickable again and countdown resets to 60 for the
        // next round. Starting from 60, the label shows 59 down to 0 before the reset.
        if (this.activity.countdown <= 0) {
            this.activity.authCodeView.setClickable(true);
            this.activity.authCodeView.setText("获取验证码");
            this.activity.authCodeView.setTextColor(this.activity.getResources().getColor(R.color.activity_title_bg));
            this.activity.countdown = 60;
        } else {
            this.activity.countdown -= 1;
            this.activity.authCodeView.setTextColor(this.activity.getResources().getColor(R.color.my_gray));
            this.activity.authCodeView.setText("重发(" + this.activity.countdown + ")");
            // Only this branch reposts, so the loop stops after the reset branch runs.
            this.activity.handler.postDelayed(this, 1000L);
        }
    }
}
