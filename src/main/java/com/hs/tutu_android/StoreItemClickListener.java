/*
 * Handles taps on the favorites list that StoreMessageHandler sets up. While a row's sliding menu
 * is open, a tap only closes it. Otherwise the tapped favorite's title, id, source and URL are
 * copied into a NewsEntity, and DetailsActivity is started for a result.
 */
package com.hs.tutu_android;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hs.tutu_android.bean.NewsEntity;
import com.hs.tutu_android.bean.StoreEntity;

class StoreItemClickListener implements AdapterView.OnItemClickListener {
    final StoreMessageHandler handler;

    StoreItemClickListener(StoreMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.handler.activity.slidingOpen) {
            this.handler.activity.slidingItemView.shrink();
        } else {
            Intent intent = new Intent(this.handler.activity, DetailsActivity.class);
            // The adapter index is the list position minus one. For example, position 3 reads
            // entity 2, and the same index is used as the request code.
            StoreEntity se = this.handler.activity.adapter.getEntity(position - 1);
            NewsEntity news = new NewsEntity();
            // When no entity is found, DetailsActivity still starts, just without the news extra.
            if (se != null) {
                news.setTitle(se.getTitle());
                news.setMId(se.getMId());
                news.setSource(se.getSource());
                news.setNewsUrl(se.getNewsUrl());
                intent.putExtra("news", news);
            }
            this.handler.activity.startActivityForResult(intent, position - 1);
            this.handler.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
