/*
 * Binds SubscribeBean items to subscribe_succ_item rows: the source as title, an optional summary,
 * a formatted publish time, an icon and a count badge from getBadger. Rows are recycled through
 * the SuccessViewHolder tag, and the icon is sized once per inflated row. The field current holds
 * the entity that getView bound last and is overwritten at each call.
 */
package com.hs.tutu_android.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.tutu_android.R;
import com.hs.tutu_android.app.AppApplication;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.tool.DateTools;
import com.hs.tutu_android.tool.Options;
import com.hs.tutu_android.tool.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubscribeSuccessAdapter extends BaseAdapter {

    private Context context;
    private List<SubscribeBean> subscribes;
    private LayoutInflater inflater;
    /**
     * Set by every getView call; between calls it refers to the last row bound, not to a chosen
     * item.
     */
    private SubscribeBean current;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private float imageSize;

    public SubscribeSuccessAdapter(Context context, List<SubscribeBean> subscribes) {
        this.context = context;
        this.subscribes = subscribes;
        inflater = LayoutInflater.from(context);
        options = Options.getListOptions(R.drawable.subscribe_img);
        // Same icon edge as the ready list: 180 for a screen width of 1080 (1080 / 4 / 3 is 90,
        // doubled).
        imageSize = (float) (AppApplication.getInstance().screenWidth / 4 / 3) * 2;
    }

    @Override
    public int getCount() {
        // The list must not be null.
        return subscribes.size();
    }

    public SubscribeBean getEntity(int position) {
        return subscribes.get(position);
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
        SuccessViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.subscribe_succ_item, null);
            holder = new SuccessViewHolder(convertView);
            // Only new rows are sized; recycled rows keep their size.
            setImageSize(holder.imageView);
            convertView.setTag(holder);
        } else {
            holder = (SuccessViewHolder) convertView.getTag();
        }
        current = getEntity(position);
        holder.titleText.setText(current.getSource());
        // A null summary is cleared so old text from a recycled row does not remain.
        if (current.getSummary() == null) {
            holder.summaryText.setText("");
        } else {
            holder.summaryText.setText(current.getSummary());
        }
        // The label comes entirely from DateTools, given the context and ptime.
        String time = DateTools.formatTimeStampString(context, current.getPtime(), false);
        holder.timeText.setText(time);
        // A row without an icon shows the placeholder, so a recycled row does not keep the icon
        // of the row it showed before.
        if (!StringUtil.isEmpty(current.getIcon())) {
            imageLoader.displayImage(current.getIcon(),
                    holder.imageView, options);
        } else {
            imageLoader.displayImage(null, holder.imageView, options);
        }
        int badger = current.getBadger();
        // Badge rule: counts above 99 show "99+", 1 to 99 show the number, and zero or below hide
        // the badge. For example, 150 shows "99+", 7 shows "7" and 0 hides it. The hide branch is
        // needed because a recycled row may still show a badge.
        if (badger > 0) {
            holder.tipText.setVisibility(View.VISIBLE);
            if (badger > 99) {
                holder.tipText.setText("99+");
            } else {
                holder.tipText.setText(badger + "");
            }
        } else {
            holder.tipText.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void setImageSize(ImageView v) {
        v.getLayoutParams().width = (int) imageSize;
        v.getLayoutParams().height = (int) imageSize;
    }

    public static class SuccessViewHolder {
        public TextView tipText;
        public TextView titleText;
        public TextView summaryText;
        public TextView timeText;
        public ImageView imageView;

        /**
         * Looks up the five child views once per inflated row.
         */
        SuccessViewHolder(View view) {
            tipText = (TextView) view.findViewById(R.id.sub_tip);
            titleText = (TextView) view.findViewById(R.id.subs_title_tv);
            timeText = (TextView) view.findViewById(R.id.subs_time_tv);
            summaryText = (TextView) view.findViewById(R.id.subs_summary_tv);
            imageView = (ImageView) view.findViewById(R.id.subs_img_iv);
        }
    }

}
