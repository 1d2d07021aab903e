/*
 * Enables or disables RegistActivity's registration button from the agreement check box. When the
 * box is checked, the button becomes clickable with white text. When it is unchecked, the button
 * stops taking clicks and its text turns gray.
 */
package com.hs.tutu_android;

import android.widget.CompoundButton;

class AgreeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final RegistActivity activity;

    AgreeCheckedListener(RegistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            this.activity.registButton.setClickable(true);
            this.activity.registButton.setTextColor(this.activity.getResources().getColor(R.color.white));
        } else {
            this.activity.registButton.setClickable(false);
            this.activity.registButton.setTextColor(this.activity.getResources().getColor(R.color.my_gray));
        }
    }
}
