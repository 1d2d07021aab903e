package com.hs.tutu_android.drawer;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.hs.tutu_android.DetailsActivity;
import com.hs.tutu_android.R;
import com.hs.tutu_android.a.NewsAdapter;
import com.hs.tutu_android.bean.NewsEntity;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * Opens DetailsActivity for a tapped article and saves its click count, increased by one.
 */
class NewsItemClickListener implements AdapterView.OnItemClickListener {
	final NewsHandler owner;

	NewsItemClickListener(NewsHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Log.i("@@@", "position" +position);
		if(position>0){
			NewsEntity newsEntity = (NewsEntity) owner.owner.listView.getItemAtPosition(position);
			if(newsEntity!=null){
				Intent i = new Intent(owner.owner.hostActivity, DetailsActivity.class);
				newsEntity.setClicknum(newsEntity.getClicknum()+1);
				NewsAdapter.NewsViewHolder holder = (NewsAdapter.NewsViewHolder) view.getTag();
				NewsEntity stored = null;
				try {
					// The row is matched by mId. Its database id is copied onto the entity so
					// update() writes only clicknum to that row. An article whose row is gone (a
					// pushed delete) has nothing to update.
					stored = owner.owner.dbUtils.findFirst(Selector.from(NewsEntity.class).where("mId", "=", newsEntity.getMId()));
					if(stored!=null){
						newsEntity.id = stored.id;
						owner.owner.dbUtils.update(newsEntity, "clicknum");
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				//点击之后字体变色，用于区分新闻是否被点击
				holder.titleText.setTextColor(owner.owner.hostActivity.getResources().getColor(R.color.click_text));
				// DetailsActivity needs the entity, with or without a matching row.
				i.putExtra("news", newsEntity);
				owner.owner.startActivity(i);
				owner.owner.hostActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
	}
}
