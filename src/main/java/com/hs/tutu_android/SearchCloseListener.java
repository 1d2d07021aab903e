/*
 * Closes SearchActivity when the close view is clicked, with the same left-to-right slide as the
 * back button.
 */
package com.hs.tutu_android;

import android.view.View;

class SearchCloseListener implements View.OnClickListener {
    final SearchActivity activity;

    SearchCloseListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
        // The transition is set right after finish so that it applies to this exit.
        this.activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
