/*
 * Click listener that forwards a click to its StoreAdapter's item listener, with the row view and
 * position fixed when it was created.
 */
package com.hs.tutu_android.a;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

	private final View itemView;
	private final int position;
	final StoreAdapter adapter;

	ItemClickListener(StoreAdapter adapter, View itemView, int position) {
		this.adapter = adapter;
		this.itemView = itemView;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.clickListener.onItemClick(itemView, position);

	}

}
