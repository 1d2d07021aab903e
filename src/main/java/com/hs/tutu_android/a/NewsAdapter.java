/*
 * Binds NewsEntity items to list_item rows: title, source, a time label, a read or unread colour
 * scheme, and either no picture, one picture on the right or a row of three. Picture sizes are
 * worked out from the screen width once, in the constructor, and written into each image view's
 * layout parameters at bind time. Rows are recycled through the NewsViewHolder tag, so every
 * branch of getView sets text, colour and the visibility of both picture areas, leaving nothing
 * from the row's previous item.
 */
package com.hs.tutu_android.a;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.tutu_android.R;
import com.hs.tutu_android.app.AppApplication;
import com.hs.tutu_android.bean.NewsEntity;
import com.hs.tutu_android.tool.JsonUtils;
import com.hs.tutu_android.tool.Options;
import com.hs.tutu_android.tool.StringUtil;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewsAdapter extends BaseAdapter {

	Activity activity;
	ArrayList<NewsEntity> news;
	DisplayImageOptions options;
	LayoutInflater inflater = null;
	/**
	 * When false, getTime is not called and the row goes to the yyyy/MM/dd date check.
	 */
	private boolean relativeTime;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public boolean enabled = true;

	private float multiImageWidth;
	private float multiImageHeight;
	private float singleImageWidth;
	private float singleImageHeight;

	private DbUtils dbUtils;

	public NewsAdapter(Activity act, ArrayList<NewsEntity> news, boolean relativeTime) {
		this.activity = act;
		this.news = news;
		this.relativeTime = relativeTime;
		inflater = LayoutInflater.from(act);
		options = Options.getListOptions(R.drawable.defalt_img);
		dbUtils = DbUtils.create(act,"TUTU.db");
		// Worked numbers for a screen width of 1080: the three-picture size is 308 by 205 after
		// the int casts in setMultiImageSize (1080 / 3.5 is about 308.57, and two thirds of that
		// is about 205.71), and the single picture is 270 by 180.
		multiImageWidth = (float) (AppApplication.getInstance().screenWidth / 3.5);
		multiImageHeight = multiImageWidth / 3 * 2;
		singleImageWidth = AppApplication.getInstance().screenWidth / 4;
		singleImageHeight = singleImageWidth / 3 * 2;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return news == null ? 0 : news.size();
	}

	public NewsEntity getEntity(int position) {
		return (null != news && news.size() != 0) ? news.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NewsViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, null);
			holder = new NewsViewHolder();
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
			holder.sourceText = (TextView) convertView.findViewById(R.id.item_source);
			holder.timeText = (TextView) convertView.findViewById(R.id.publish_time);
			holder.rightImage = (ImageView) convertView.findViewById(R.id.right_image);
			holder.imageLayout = (LinearLayout) convertView
					.findViewById(R.id.item_image_layout);
			holder.image0 = (ImageView) convertView.findViewById(R.id.item_image_0);
			holder.image1 = (ImageView) convertView.findViewById(R.id.item_image_1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.item_image_2);
			convertView.setTag(holder);
		} else {
			holder = (NewsViewHolder) convertView.getTag();
		}
		NewsEntity item = getEntity(position);
		holder.titleText.setText(item.getTitle());
		// A missing source, or one stored as the text "null" or "0", is shown as empty text.
		if (item.getSource()!=null&&!item.getSource().equals("null")&&!item.getSource().equals("0")) {
			holder.sourceText.setText(item.getSource());
		}else {
			holder.sourceText.setText("");
		}
		// Age in whole seconds since inserttime, which is read as milliseconds; the fallback date
		// below uses ptime instead.
		Long dtime = (System.currentTimeMillis() - item.getInserttime()) / 1000;
		String time = "";
		if (relativeTime) {
			time = JsonUtils.getTime(dtime);
		}
		// Reached when relative labels are off or getTime gave an empty label; the row then shows
		// ptime as a yyyy/MM/dd date.
		if (StringUtil.isEmpty(time)) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
			time = format.format(new Date(item.getPtime()));
		}
		// The label shown is also written back to the entity.
		item.setTime(time);
		holder.timeText.setText(time);
		// Any positive click count turns all three texts to click_text; the else branch restores
		// the normal colours, which a recycled row needs after it showed a clicked item.
		if (item.getClicknum()>0) {
			holder.timeText.setTextColor(activity.getResources().getColor(R.color.click_text));
			holder.sourceText.setTextColor(activity.getResources().getColor(R.color.click_text));
			holder.titleText.setTextColor(activity.getResources().getColor(R.color.click_text));
		}else {
			holder.titleText.setTextColor(activity.getResources().getColor(R.color.item_title_txt));
			holder.sourceText.setTextColor(activity.getResources().getColor(R.color.item_title_subtxt));
			holder.timeText.setTextColor(activity.getResources().getColor(R.color.item_title_subtxt));
		}
		// Picture rule: img gives one right-hand picture; otherwise img1 without img3 gives one
		// picture from img1, img1 with img3 gives the three-picture row from img1, img2 and img3,
		// and no img1 hides both areas.
		if (!StringUtil.isEmpty(item.getImg())) {
			holder.imageLayout.setVisibility(View.GONE);
			holder.rightImage.setVisibility(View.VISIBLE);
			setSingleImageSize(holder.rightImage);
			imageLoader.displayImage(item.getImg(),
					holder.rightImage, options);
		} else if (!StringUtil.isEmpty(item.getImg1())) {
			if (StringUtil.isEmpty(item.getImg3())) {
				holder.imageLayout.setVisibility(View.GONE);
				holder.rightImage.setVisibility(View.VISIBLE);
				setSingleImageSize(holder.rightImage);
				imageLoader.displayImage(item.getImg1(),
						holder.rightImage, options);
			} else {
				holder.rightImage.setVisibility(View.GONE);
				holder.imageLayout.setVisibility(View.VISIBLE);
				setMultiImageSize(holder.image0);
				setMultiImageSize(holder.image1);
				setMultiImageSize(holder.image2);
				imageLoader.displayImage(item.getImg1(),
						holder.image0, options);
				imageLoader.displayImage(item.getImg2(),
						holder.image1, options);
				imageLoader.displayImage(item.getImg3(),
						holder.image2, options);
			}
		}else {
			holder.rightImage.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Writes the size into the view's existing layout parameters before each load into that view.
	 */
	private void setMultiImageSize(ImageView v) {
		v.getLayoutParams().width = (int) multiImageWidth;
		v.getLayoutParams().height = (int) multiImageHeight;
	}

	private void setSingleImageSize(ImageView v) {
		v.getLayoutParams().width = (int) singleImageWidth;
		v.getLayoutParams().height = (int) singleImageHeight;
	}

	public static class NewsViewHolder {
		LinearLayout itemLayout;
		public TextView titleText;
		public TextView sourceText;
		public TextView timeText;
		ImageView rightImage;
		LinearLayout imageLayout;
		ImageView image0;
		ImageView image1;
		ImageView image2;
	}

}
