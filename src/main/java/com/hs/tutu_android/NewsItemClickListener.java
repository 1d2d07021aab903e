/*
 * Opens DetailsActivity for a tapped news row in a SubscribeDetailActivity list;
 * SubscribeDetailHandler attaches this listener when it sets the adapter.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class NewsItemClickListener implements AdapterView.OnItemClickListener {
	final SubscribeDetailHandler handler;

	NewsItemClickListener(SubscribeDetailHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("@@@", "position" + position);
		// position 0 is the list header
		if (position > 0) {
			Intent details = new Intent(handler.activity, DetailsActivity.class);
			// The position is shifted by one to skip the header, so tapping position 3 passes
			// adapter entity 2 as the "news" extra.
			details.putExtra("news",handler.activity.adapter.getEntity(position-1));
			handler.activity.startActivity(details);
			handler.activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}
}
