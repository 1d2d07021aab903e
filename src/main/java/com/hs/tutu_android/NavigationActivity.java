/*
 * Shows a five-page swipeable guide: four plain layouts, then a last page whose enter button is
 * placed a sixth of the screen height above the bottom. Each page is inflated once and kept in a
 * list. GuidePagerAdapter adds the same view objects to the pager and removes them as pages come
 * and go. A tap on the enter button is handled by NavigationEnterListener.
 */
package com.hs.tutu_android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hs.tutu_android.app.AppApplication;
import com.hs.tutu_android.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: NavigationActivity
 * @Description: 使用说明界面
 * 
 */
public class NavigationActivity extends BaseActivity {
	SharedPreferences loginPrefs;
	private ViewPager pager;
	private ArrayList<View> pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.navigation_pager);
		loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
		initPager();
	}

	/**
	 * 初始化ViewPager
	 */
	private void initPager() {
		pager = (ViewPager) findViewById(R.id.vPager);
		this.pages = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		FrameLayout layout5 = (FrameLayout) mInflater.inflate(R.layout.lay5, null);
		ImageView enter = (ImageView) layout5.findViewById(R.id.expirence_btn);
		FrameLayout.LayoutParams lp;
		// Screen height comes from the application object; for example, 1920 gives a bottom margin
		// of 1920 / 6 = 320 pixels.
		int height = AppApplication.getInstance().screenHeight;
		// New params replace the button's XML ones, so its layout comes only from here: wrapped
		// size, centred at the bottom, with the computed margin.
		lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
		lp.setMargins(0, 0, 0, height / 6);
		enter.setLayoutParams(lp);
		// The label has the button's size in lay5.xml; the same bottom margin puts it on the button.
		View label = layout5.findViewById(R.id.expirence_tv);
		((FrameLayout.LayoutParams) label.getLayoutParams()).bottomMargin = height / 6;
		// 将页面装载到列表中  
        this.pages.add(mInflater.inflate(R.layout.lay1, null));
        this.pages.add(mInflater.inflate(R.layout.lay2, null));
        this.pages.add(mInflater.inflate(R.layout.lay3, null));
        this.pages.add(mInflater.inflate(R.layout.lay4, null));
        this.pages.add(layout5);
        // 给ViewPager设置适配器  
        pager.setAdapter(new GuidePagerAdapter(pages));
        pager.setCurrentItem(0);
        enter.setOnClickListener(new NavigationEnterListener(this));
	}

	/**
	 * @ClassName: GuidePagerAdapter
	 * @Description: 适配器类
	 * 
	 */
	public class GuidePagerAdapter extends PagerAdapter {

		/**
		 * The adapter keeps a reference to the activity's page list rather than a copy of it.
		 */
		public List<View> views;

		public GuidePagerAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * Detaches the page at this position from the pager; the view stays in the list for reuse.
		 */
		@Override
		public void destroyItem(View arg0, int position, Object arg2) {
			((ViewPager) arg0).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * Inserts the pre-inflated page at child index 0 and returns the view itself as its key.
		 */
		@Override
		public Object instantiateItem(View arg0, int position) {
			((ViewPager) arg0).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// its key.
			return (arg0 == arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
}
