/*
 * Binds a list of CommentBean entries to comment_item rows, showing name, content, an age label
 * and a round avatar. getView reuses a recycled row when one is passed in and reaches its views
 * through the CommentViewHolder stored as the row's tag, so findViewById runs once per inflated
 * row. The adapter keeps the caller's list reference as given, so changes to that list appear the
 * next time rows are bound.
 */
package com.hs.tutu_android.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hs.tutu_android.R;
import com.hs.tutu_android.bean.CommentBean;
import com.hs.tutu_android.tool.JsonUtils;
import com.hs.tutu_android.tool.Options;
import com.hs.tutu_android.tool.StringUtil;
import com.hs.tutu_android.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Timestamp;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CommentAdapter extends BaseAdapter {

	private Context context;
	private List<CommentBean> comments;
	private LayoutInflater inflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public CommentAdapter(Context context, List<CommentBean> comments) {
		this.context = context;
		this.comments = comments;
		inflater = LayoutInflater.from(context);
		// Image options with comm_head as the placeholder; both avatar calls in getView use them.
		options = Options.getListOptions(R.drawable.comm_head);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	public CommentBean getComment(int position) {
		return comments.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id does not follow its entry when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CommentViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder = new CommentViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		CommentBean item = getComment(position);
		holder.nameText.setText(item.getName());
		holder.contentText.setText(item.getContent());
		// ctime must be in JDBC timestamp form (date, a space, then time), or Timestamp.valueOf
		// throws IllegalArgumentException. The gap to now is passed to getTime in whole seconds.
		long ctime = Timestamp.valueOf(item.getCtime()).getTime();
		String time = JsonUtils.getTime(((System.currentTimeMillis() - ctime) / 1000));
		// When getTime gives no label, the row shows the text before the first space of ctime,
		// which is the date part.
		if (StringUtil.isEmpty(time)) {
			time = item.getCtime().split(" ")[0];
		}
		holder.timeText.setText(time);
		// A load is started only for rows that have an icon. A row without one shows the
		// placeholder, so a recycled row does not keep the picture of the comment it showed before.
		if (!StringUtil.isEmpty(item.getIcon())) {
			imageLoader.displayImage(item.getIcon(), holder.avatarView,
					options);
		} else {
			imageLoader.displayImage(null, holder.avatarView, options);
		}
		return convertView;
	}

	public static class CommentViewHolder {
		public TextView nameText;
		public TextView contentText;
		public TextView timeText;
		public CircleImageView avatarView;

		/**
		 * Looks up the four child views once, when the row is inflated.
		 */
		CommentViewHolder(View view) {
			nameText = (TextView) view.findViewById(R.id.tv_comm_name);
			contentText = (TextView) view.findViewById(R.id.tv_comm_cont);
			timeText = (TextView) view.findViewById(R.id.tv_comm_time);
			avatarView = (CircleImageView) view.findViewById(R.id.civ_comm_head);
		}
	}

}
