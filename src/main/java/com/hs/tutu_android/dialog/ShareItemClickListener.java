/*
 * Grid tap handler: with a caller listener it only reports the entry's name and position;
 * otherwise it sets AppSettings.isDebug true for position 1 and false for any other, then shares
 * through shareTo.
 */
package com.hs.tutu_android.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.hs.tutu_android.app.AppSettings;
import com.hs.tutu_android.bean.ShareVo;

class ShareItemClickListener implements AdapterView.OnItemClickListener {
	final SharePopupWindow popup;

	ShareItemClickListener(SharePopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view,
			int position, long arg3) {
		if(popup.selectListener != null){
			popup.selectListener.onShareSelected(popup.shareList.get( position ).name, position);
		}else {
			if(1 == position){
    			AppSettings.isDebug = true;
    		}else {
    			AppSettings.isDebug = false;
    		}
			popup.shareTo(popup.shareList.get( position ));
		}
	}
}
