/*
 * Shows StoreEntity items in rows that wrap the list_item layout inside a SlidingDeleteSlideView,
 * with the same title, source, time and picture layout as the news list. Every row shares the
 * slide listener given to the constructor. A tap on a row's holder view goes through an
 * ItemClickListener to the OnStoreItemClickListener. getView sets each entity's slideView field to
 * the slide view that currently shows it, so the entity and its row stay paired as rows are
 * recycled.
 */
package com.hs.tutu_android.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.tutu_android.R;
import com.hs.tutu_android.app.AppApplication;
import com.hs.tutu_android.bean.StoreEntity;
import com.hs.tutu_android.tool.Options;
import com.hs.tutu_android.tool.StringUtil;
import com.hs.tutu_android.view.SlidingDeleteSlideView;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class StoreAdapter extends BaseAdapter {

    private Context context;
    private List<StoreEntity> stores;
    private SlidingDeleteSlideView.OnSlideListener slideListener;
    private LayoutInflater inflater;
    private HashMap<Integer, Boolean> checkStates = new HashMap<Integer, Boolean>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    private float multiImageWidth;
    private float multiImageHeight;
    private float singleImageWidth;
    private float singleImageHeight;
    private DbUtils dbUtils;

    /**
     * Receives row taps; ItemClickListener reads this field directly from the same package.
     */
    OnStoreItemClickListener clickListener;

    public static interface OnStoreItemClickListener {
        public void onItemClick(View view, int position);
    }

    public StoreAdapter(Context context, List<StoreEntity> stores, SlidingDeleteSlideView.OnSlideListener onSlideListener,
            OnStoreItemClickListener clickListener) {
        this.context = context;
        this.stores = stores;
        this.slideListener = onSlideListener;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(context);
        options = Options.getListOptions(R.drawable.defalt_img);
        dbUtils = DbUtils.create(context, "TUTU.db");
        // Same sizing as the news list: for a screen width of 1080 the three-picture size is 308
        // by 205 and the single picture 270 by 180 after the int casts.
        multiImageWidth = (float) (AppApplication.getInstance().screenWidth / 3.5);
        multiImageHeight = multiImageWidth / 3 * 2;
        singleImageWidth = AppApplication.getInstance().screenWidth / 4;
        singleImageHeight = singleImageWidth / 3 * 2;
    }

    @Override
    public int getCount() {
        // The list must not be null.
        return stores.size();
    }

    public StoreEntity getEntity(int position) {
        return stores.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to SlidingDeleteSlideView, so the list may only hand
        // back rows this method returned.
        SlidingDeleteSlideView slideView = (SlidingDeleteSlideView) convertView;
        StoreViewHolder holder;
        if (slideView == null) {
            View itemView = inflater.inflate(R.layout.list_item, null);
            slideView = new SlidingDeleteSlideView(context);
            slideView.setContentView(itemView);
            // The holder looks up its views under the slide view, so this runs only after
            // setContentView has been given the inflated item.
            holder = new StoreViewHolder(slideView);
            slideView.setOnSlideListener(slideListener);
            slideView.setTag(holder);
        } else {
            holder = (StoreViewHolder) slideView.getTag();
        }
        StoreEntity item = getEntity(position);
        // The entity now refers to the row showing it, and shrinkByFast is called on that row at
        // every bind, for new and recycled rows alike.
        item.slideView = slideView;
        item.slideView.shrinkByFast();
        holder.titleText.setText(item.getTitle());
        // Only null becomes empty text here; unlike the news list, the text "null" or "0" is shown
        // as it is.
        if (item.getSource() == null) {
            holder.sourceText.setText("");
        }else {
            holder.sourceText.setText(item.getSource());
        }
        // The time text is shown as stored on the entity; nothing is computed here.
        holder.timeText.setText(item.getTime());
        // Without img the picture rule matches the news list: img1 without img3 gives one picture,
        // img1 with img3 gives three from img1, img2 and img3, and no img1 hides both areas.
        if (StringUtil.isEmpty(item.getImg())) {
            if (!StringUtil.isEmpty(item.getImg1())) {
                if (StringUtil.isEmpty(item.getImg3())) {
                    holder.imageLayout.setVisibility(View.GONE);
                    holder.rightImage.setVisibility(View.VISIBLE);
                    setSingleImageSize(holder.rightImage);
                    imageLoader.displayImage(item.getImg1(), holder.rightImage, options);
                } else {
                    holder.rightImage.setVisibility(View.GONE);
                    holder.imageLayout.setVisibility(View.VISIBLE);
                    setMultiImageSize(holder.image0);
                    setMultiImageSize(holder.image1);
                    setMultiImageSize(holder.image2);
                    imageLoader.displayImage(item.getImg1(), holder.image0, options);
                    imageLoader.displayImage(item.getImg2(), holder.image1, options);
                    imageLoader.displayImage(item.getImg3(), holder.image2, options);
                }
            } else {
                holder.rightImage.setVisibility(View.GONE);
                holder.imageLayout.setVisibility(View.GONE);
            }
        } else {
            // With img the pictures shift by one: img without img2 gives one picture from img, and
            // img with img2 gives three from img, img1 and img2.
            if (!StringUtil.isEmpty(item.getImg())) {
                if (StringUtil.isEmpty(item.getImg2())) {
                    holder.imageLayout.setVisibility(View.GONE);
                    holder.rightImage.setVisibility(View.VISIBLE);
                    setSingleImageSize(holder.rightImage);
                    imageLoader.displayImage(item.getImg(), holder.rightImage, options);
                } else {
                    holder.rightImage.setVisibility(View.GONE);
                    holder.imageLayout.setVisibility(View.VISIBLE);
                    setMultiImageSize(holder.image0);
                    setMultiImageSize(holder.image1);
                    setMultiImageSize(holder.image2);
                    imageLoader.displayImage(item.getImg(), holder.image0, options);
                    imageLoader.displayImage(item.getImg1(), holder.image1, options);
                    imageLoader.displayImage(item.getImg2(), holder.image2, options);
                }
            } else {
                holder.rightImage.setVisibility(View.GONE);
                holder.imageLayout.setVisibility(View.GONE);
            }
        }
        // A new listener is set at every bind, so the position it reports is the one this row
        // shows now, not the one it showed before recycling.
        holder.holder.setOnClickListener(new ItemClickListener(this, convertView, position));
        return slideView;
    }

    /**
     * Changes the view's existing layout parameters in place.
     */
    private void setMultiImageSize(ImageView v) {
        v.getLayoutParams().width = (int) multiImageWidth;
        v.getLayoutParams().height = (int) multiImageHeight;
    }

    private void setSingleImageSize(ImageView v) {
        v.getLayoutParams().width = (int) singleImageWidth;
        v.getLayoutParams().height = (int) singleImageHeight;
    }

    /**
     * Filled once per new slide view and reused through its tag.
     */
    private static class StoreViewHolder {
        public ViewGroup holder;
        public LinearLayout itemLayout;
        public TextView titleText;
        public TextView sourceText;
        public TextView timeText;
        public ImageView rightImage;
        public LinearLayout imageLayout;
        public ImageView image0;
        public ImageView image1;
        public ImageView image2;

        StoreViewHolder(View view) {
            holder = (ViewGroup) view.findViewById(R.id.holder);
            itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
            titleText = (TextView) view.findViewById(R.id.item_title);
            sourceText = (TextView) view.findViewById(R.id.item_source);
            timeText = (TextView) view.findViewById(R.id.publish_time);
            rightImage = (ImageView) view.findViewById(R.id.right_image);
            imageLayout = (LinearLayout) view.findViewById(R.id.item_image_layout);
            image0 = (ImageView) view.findViewById(R.id.item_image_0);
            image1 = (ImageView) view.findViewById(R.id.item_image_1);
            image2 = (ImageView) view.findViewById(R.id.item_image_2);
        }
    }

}
