/*
 * Bottom-sheet share picker: a full-screen dimmed popup whose grid lists ShareVo targets, with a
 * cancel button and tap-above-panel dismissal delegated to small listener classes. The constructor
 * builds all views and precomputes a slide-up animation. showWithBean then shows the popup at the
 * bottom, replays the animation and stores the ShareBean being shared. A grid tap goes either to
 * the caller's ShareSelectListener or, when none was given, to shareTo, which hands the bean's
 * title, image and link to the matching sharing path before closing. shareTo reads the stored
 * bean, so it only works after showWithBean.
 */
package com.hs.tutu_android.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.hs.tutu_android.R;
import com.hs.tutu_android.ShareEditActivity;
import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.ShareBean;
import com.hs.tutu_android.bean.ShareVo;
import com.hs.tutu_android.tool.SharedUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SharePopupWindow extends PopupWindow{
	private final String tag = "SharePopupwindow";
	View contentView;
	private LayoutInflater inflater;
	private Context context;
	private GridView gridView;
	private Button cancelButton;
	/**
	 * Read by the adapter and by ShareItemClickListener to map a grid position to its entry; never
	 * null after construction.
	 */
	List<ShareVo> shareList;
	ShareSelectListener selectListener;
	private LinearLayout shareBottomLayout;
	private ShareBean shareBean;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig displayConfig;
	private String shareTitle;  //标题
	private String appName;
	private String imageUrl;
	private ClipboardManager clipboard;
	private String linkUrl;
	private String newsId;
	private Animation slideAnimation;
	/**
	 * Vertical travel added to the panel's screen y for the slide-in start; set once in
	 * prepareAnimation.
	 */
	private int gridHeight;
	
	public SharePopupWindow( Context context ,List<ShareVo> shareList , ShareSelectListener listener) {
		super( context );
		ShareSDK.initSDK(context);
		this.context =context;
		// Must run before the adapter is attached, since getCount reads shareList.
		setShareList(shareList); 
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentView = inflater.inflate(R.layout.pictorial_share_dialog, null);
		shareBottomLayout = (LinearLayout)contentView.findViewById(R.id.ll_share_bot);
		selectListener = listener;
		
		gridView = (GridView)contentView.findViewById(R.id.pictorial_share_grid);
		cancelButton = (Button)contentView.findViewById(R.id.change_info_bt);
		cancelButton.setOnClickListener(new ShareCancelListener(this));
		bitmapUtils =  new BitmapUtils(this.context);
		displayConfig =  new BitmapDisplayConfig();
		displayConfig.setLoadingDrawable(this.context.getResources().getDrawable(R.drawable.defalt_img));
		displayConfig.setLoadFailedDrawable(this.context.getResources().getDrawable(R.drawable.defalt_img));
		gridView.setOnItemClickListener(new ShareItemClickListener(this));
		gridView.setAdapter(new ShareAdapter());
		
		setContentView(contentView);
		setBackgroundDrawable(this.context.getResources().getDrawable( R.color.alert_dark ));
		// Matching the parent in both directions makes the dimmed background cover the screen, so
		// taps outside the bottom panel reach ShareTouchListener.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置动画
		setAnimationStyle( R.anim.fade_out );
		setFocusable(true);
		contentView.setOnTouchListener(new ShareTouchListener(this));
		//设置动画
		setAnimationStyle(R.style.AppBaseTheme);
		update();
		// Computed now, before the popup is shown, from a measure with unspecified size
		// constraints.
		prepareAnimation(shareBottomLayout);
	}
	
	/**
	 * gravity, x and y are ignored: the popup is always anchored at the bottom with zero offset.
	 * obj must be a ShareBean, otherwise the cast throws after the popup is already showing.
	 */
	public void showWithBean(View parent, int gravity, int x, int y,Object obj){
		super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// Clearing first lets the same animation replay from the start on every show.
		shareBottomLayout.clearAnimation();
		shareBottomLayout.startAnimation(slideAnimation);
		shareBean=(ShareBean) obj;
	}
	/**
	 * set share item
	 * @param shareList
	 */
	private void setShareList(List<ShareVo> shareList){
		// A null list becomes an empty one, so the grid shows no items rather than failing in
		// getCount.
		if(shareList != null){
			this.shareList = shareList;
		}else {
			this.shareList = new ArrayList<ShareVo>();
		}
	}
	
	class ShareAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return shareList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return shareList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each inflated cell keeps its ViewHolder in its tag, so recycled cells skip the
			// findViewById lookups.
			if( convertView == null ){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pictorial_share_item, null);
				holder.icon = ( ImageView ) convertView.findViewById(R.id.share_icon);
				holder.name = ( TextView ) convertView.findViewById( R.id.share_name );
				convertView.setTag( holder );
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.icon.setImageResource( shareList.get( position ).icon );
			holder.name.setText( shareList.get(position).name );
			return convertView;
		}
		
	}
	
	class ViewHolder{
		ImageView icon;
		TextView name;
	}
	
	/**
	 * Receives the tapped entry's name and grid position.
	 */
	public interface ShareSelectListener{
		void onShareSelected(String shareText,int index);
	}
	
	/**
	 * Targets are matched by comparing shareVo.name with localized string resources. The first
	 * equal one wins, and a name matching none only closes the popup. Each call overwrites the
	 * title, link, image and id fields from the current bean.
	 */
	public void shareTo(ShareVo shareVo) {
		String name = shareVo.name;
		appName = context.getString(R.string.app_name);
        shareTitle = "吐吐网";
        linkUrl = shareBean.getTitleUrl();
        imageUrl = shareBean.getImgUrl();
        newsId = shareBean.getmId();
        Bundle bundle = new Bundle();
        ShareSDK.initSDK(context);
        AppSettings.appContext = context;
        // The three SharedUtils branches pass the same values in different orders: here the bean
        // title is third and the app name fifth, while the moments branch puts the fixed title
        // third and the bean title fifth.
        if (context.getString(R.string.share_weixin).equals(name)) {
			// 调用微信接口
            SharedUtils.getInstance(context, Wechat.NAME, shareBean.getTitle(), imageUrl, appName,
            		linkUrl, null);
            MobclickAgent.onEvent(context,
            		"weixin_share");
        }else if (context.getString(R.string.share_friends).equals(name)) {
			// 朋友圈
            SharedUtils.getInstance(context, WechatMoments.NAME, shareTitle, imageUrl,
            		shareBean.getTitle(), linkUrl, null);
            MobclickAgent.onEvent(context,
            		"pengyouquan_share");
        } else if (context.getString(R.string.share_qq).equals(name)) {
			// 分享qq好友
            SharedUtils.getInstance(context, QQ.NAME, shareBean.getTitle(), imageUrl, shareTitle,
            		linkUrl, null);
            MobclickAgent.onEvent(context,
            		"qq_share");
        } else if (context.getString(R.string.share_qzone).equals(name)) {
			// 调用qq空间
            SharedUtils.getInstance(context, QZone.NAME, shareBean.getTitle(), imageUrl, shareTitle,
            		linkUrl, null);
            MobclickAgent.onEvent(context,
            		"qzone_share");
        } else if (context.getString(R.string.share_renren).equals(name)) {
			// 人人网
            Intent i = new Intent(context, ShareEditActivity.class);
            // The remaining platforms open ShareEditActivity instead; the url extra carries the
            // image address, context the bean title and linkUrl the page link.
            bundle.putString("plat", Renren.NAME);
            bundle.putString("url", imageUrl);
            bundle.putString("title", shareTitle);
            bundle.putString("context", shareBean.getTitle());
            bundle.putString("linkUrl", linkUrl);
            i.putExtras(bundle);
            context.startActivity(i);

            MobclickAgent.onEvent(context,
            		"renren_share");
        } else if (context.getString(R.string.share_sina).equals(name)) {
			// 新浪微博
            Intent i = new Intent(context, ShareEditActivity.class);
            bundle.putString("plat", SinaWeibo.NAME);
            bundle.putString("url", imageUrl);
            bundle.putString("title", shareTitle);
            bundle.putString("linkUrl", linkUrl);
            bundle.putString("context", shareBean.getTitle());
            i.putExtras(bundle);
            context.startActivity(i);
            MobclickAgent.onEvent(context,
            		"weibo_share");
        } else if (context.getString(R.string.share_tencent).equals(name)) {
			MobclickAgent.onEvent(context,
					"qqweibo_share");
			// 腾讯微博
            Intent i2 = new Intent(context, ShareEditActivity.class);
            bundle.putString("plat", TencentWeibo.NAME);
            bundle.putString("url", imageUrl);
            bundle.putString("title", shareTitle);
            bundle.putString("linkUrl", linkUrl);
            bundle.putString("context", shareBean.getTitle());
            i2.putExtras(bundle);
            context.startActivity(i2);
        } else if (context.getString(R.string.share_copy).equals(name)) {
			// 复制文字
            clipboard = ( ClipboardManager ) context.getSystemService( Context.CLIPBOARD_SERVICE );
            // Copies the same page link that the other branches send as linkUrl.
            clipboard.setText( shareBean.getTitleUrl() );
			Toast.makeText(context, R.string.copy_succ, Toast.LENGTH_SHORT).show();
            MobclickAgent.onEvent( context, "copylink" );
		}
		dismiss();
	}
	
	/**
	 * Builds a translate that starts posY + gridHeight pixels below the panel's resting place and
	 * moves up to it over 300 ms, after a 10 ms delay. Example: 6 targets and a measured panel
	 * height of 600 give 6*600/3+30 = 1230; the product is taken before the integer division, so
	 * no fraction is lost early.
	 */
	private void prepareAnimation(View parentView){
		int[] location = new int[2];
		parentView.getLocationOnScreen(location);
		int posX = location[0];
		int posY = location[1];
		parentView.measure(0, 0);
		gridHeight = gridView.getCount()*parentView.getMeasuredHeight()/3+30;
		slideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE,posY+gridHeight,
				TranslateAnimation.ABSOLUTE, 0f);
		slideAnimation.setDuration(300);
		slideAnimation.setStartOffset(10);
	}
}
