/*
 * Item click listener for a DetailsActivity list that only logs the clicked position under the
 * "info" tag; it opens nothing and changes no state.
 */
package com.hs.tutu_android;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ItemLogClickListener implements AdapterView.OnItemClickListener {
	final DetailsActivity activity;

	ItemLogClickListener(DetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("info", position + "");
	}
}
