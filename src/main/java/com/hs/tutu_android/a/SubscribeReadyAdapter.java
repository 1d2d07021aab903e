/*
 * Binds SubscribeBean items to subscribe_ready_item rows: a check box, the source as title, an
 * optional summary and an icon. The check box state is taken from the bean at every bind, so a
 * recycled row shows the state of its current item and not of its previous one. The icon is sized
 * once, when the row is inflated, because every row uses the same size.
 */
package com.hs.tutu_android.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.tutu_android.R;
import com.hs.tutu_android.app.AppApplication;
import com.hs.tutu_android.bean.SubscribeBean;
import com.hs.tutu_android.tool.Options;
import com.hs.tutu_android.tool.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubscribeReadyAdapter extends BaseAdapter {

    private Context context;
    private List<SubscribeBean> subscribes;
    private LayoutInflater inflater;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private float imageSize;

    public SubscribeReadyAdapter(Context context, List<SubscribeBean> subscribes) {
        this.context = context;
        this.subscribes = subscribes;
        inflater = LayoutInflater.from(context);
        options = Options.getListOptions(R.drawable.subscribe_img);
        // Icon edge from the screen width: for 1080, 1080 / 4 / 3 is 90, doubled to 180, and used
        // for both width and height.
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
        ReadyViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.subscribe_ready_item, null);
            holder = new ReadyViewHolder(convertView);
            // Only new rows are sized; a recycled row keeps the size set when it was made.
            setImageSize(holder.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ReadyViewHolder) convertView.getTag();
        }
        SubscribeBean item = getEntity(position);
        // The box only reflects the bean's state; nothing in this method writes a check change
        // back to the bean.
        holder.checkBox.setChecked(item.isChecked());
        holder.titleText.setText(item.getSource());
        // A null summary is cleared so a recycled row does not keep its old text.
        if (item.getSummary() == null) {
            holder.summaryText.setText("");
        } else {
            holder.summaryText.setText(item.getSummary());
        }
        // A load is started only for rows that have an icon. A row without one shows the
        // placeholder, so a recycled row does not keep the icon of the row it showed before.
        if (!StringUtil.isEmpty(item.getIcon())) {
            imageLoader.displayImage(item.getIcon(),
                    holder.imageView, options);
        } else {
            imageLoader.displayImage(null, holder.imageView, options);
        }
        return convertView;
    }

    /**
     * Writes the square size into the view's existing layout parameters.
     */
    private void setImageSize(ImageView v) {
        v.getLayoutParams().width = (int) imageSize;
        v.getLayoutParams().height = (int) imageSize;
    }

    public static class ReadyViewHolder {
        public TextView titleText;
        public TextView summaryText;
        public ImageView imageView;
        public CheckBox checkBox;

        /**
         * Looks up the four child views once per inflated row.
         */
        ReadyViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.ready_title_tv);
            summaryText = (TextView) view.findViewById(R.id.ready_summary_tv);
            imageView = (ImageView) view.findViewById(R.id.ready_iv);
            checkBox = (CheckBox) view.findViewById(R.id.ready_select_cb);
        }
    }

}
