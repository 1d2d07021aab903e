/*
 * Empties SearchActivity's search box on click by setting its text to the empty string.
 */
package com.hs.tutu_android;

import android.view.View;

class ClearSearchListener implements View.OnClickListener {
    final SearchActivity activity;

    ClearSearchListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.searchEdit.setText("");
    }
}
