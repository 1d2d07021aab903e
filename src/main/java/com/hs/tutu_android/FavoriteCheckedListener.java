/*
 * Saves or withdraws the current DetailsActivity news item as a favourite whenever the toggle
 * changes, using StoreEntity rows in the activity's xUtils DbUtils. Rows are never deleted here:
 * checking writes flag 1 and unchecking writes flag 2. Each branch then sets the activity result
 * and shows a toast. A DbException is printed and ends the branch, so no result or toast follows a
 * failed write.
 */
package com.hs.tutu_android;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.StoreEntity;
import com.hs.tutu_android.tool.BaseTools;
import com.hs.tutu_android.tool.StringUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 收藏监听
 * 
 * 
 */
class FavoriteCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final DetailsActivity activity;

	FavoriteCheckedListener(DetailsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Holds the row that was last written; the checked branch returns it as the result extra.
	 */
	private StoreEntity storeEntity;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			if (isChecked) {
				MobclickAgent.onEvent(activity, "fav");
				activity.tracker.trackEvent("arcpost", "favorite",
						activity.news.getMId(), 1);
				// Reads only the mId column of rows that match the item, just to learn whether a
				// row already exists, for example one left with flag 2 by an earlier unfavourite.
				List<DbModel> matches = activity.dbUtils.findDbModelAll(Selector
						.from(StoreEntity.class).select("mId")
						.where("mId", "=", activity.news.getMId()));
				if (matches != null && matches.size() > 0) {
					// An existing row is refreshed in place, and only its flag, inserttime and
					// muid columns are written.
					storeEntity = activity.findStore(
							activity.news.getMId(), activity.dbUtils);
					storeEntity.setInserttime(System.currentTimeMillis());
					storeEntity.setFlag(1);
					storeEntity.setMuid(AppSettings.userId);
					activity.dbUtils.update(storeEntity, "flag", "inserttime",
							"muid");
				} else {
					// A new row copies the item's id, four image fields, source, title, URL and
					// time from activity.news.
					storeEntity = new StoreEntity();
					storeEntity.setMId(activity.news.getMId());
					storeEntity.setImg(activity.news.getImg());
					storeEntity.setImg1(activity.news.getImg1());
					storeEntity.setImg2(activity.news.getImg2());
					storeEntity.setImg3(activity.news.getImg3());
					storeEntity.setSource(activity.news.getSource());
					storeEntity.setTitle(activity.news.getTitle());
					storeEntity.setInserttime(System.currentTimeMillis());
					storeEntity.setNewsUrl(activity.news.getNewsUrl());
					storeEntity.setTime(activity.news.getTime());
					storeEntity.setFlag(1);
					// With no signed-in user, muid is stored as an empty string.
					if (!StringUtil.isEmpty(AppSettings.userId)) {
						storeEntity.setMuid(AppSettings.userId);
					} else {
						storeEntity.setMuid("");
					}
					activity.dbUtils.save(storeEntity);
				}
				// The caller receives the stored entity under "mStore" with result code 202.
				activity.setResult(202,
						new Intent().putExtra("mStore", storeEntity));
				BaseTools.myToast(true, activity.getString(R.string.stored), activity);
			} else {
				MobclickAgent.onEvent(activity, "unfav");
				// Unchecking keeps the row, looked up by mId, and writes only flag 2 and the
				// current user id.
				storeEntity = activity.findStore(
						activity.news.getMId(), activity.dbUtils);
				storeEntity.setFlag(2);
				storeEntity.setMuid(AppSettings.userId);
				activity.dbUtils.update(storeEntity, "flag", "muid");
				// RESULT_OK carries no data, unlike the 202 result sent when checking.
				activity.setResult(Activity.RESULT_OK);
				BaseTools.myToast(false, activity.getString(R.string.unstore), activity);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
}
