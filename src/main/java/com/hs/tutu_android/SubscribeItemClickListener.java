/*
 * Opens SubActivity for the tapped row of a SubscribeActivity list, passing the row's
 * SubscribeBean as the "sub" extra and sliding in from the right.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hs.tutu_android.bean.SubscribeBean;

class SubscribeItemClickListener implements AdapterView.OnItemClickListener {
	final SubscribeActivity activity;

	SubscribeItemClickListener(SubscribeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is cast to SubscribeBean, so every clickable row must hold one.
		Object item = activity.listView.getItemAtPosition(position);
		Intent intent = new Intent(activity, SubActivity.class);
		intent.putExtra("sub", (SubscribeBean) item);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}
}
