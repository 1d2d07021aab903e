/*
 * Reacts to the push-notification switch being toggled by asking the settings activity to send the
 * new state, together with the current subscription's systype and source id.
 */
package com.hs.tutu_android;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.hs.tutu_android.tool.BaseTools;

class JpushSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final JpushSwitchStatusHandler handler;

	JpushSwitchListener(JpushSwitchStatusHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Without a connection the toggle only produces a toast; no request is sent and the switch
		// keeps its new visual state.
		if (!BaseTools.isOnline(handler.activity)) {
			Toast.makeText(handler.activity.getBaseContext(), handler.activity.getString(R.string.not_net_connection), Toast.LENGTH_LONG).show();
		} else {

			handler.activity.setPushSwitch(isChecked,handler.activity.subscribe.getSystype(),handler.activity.subscribe.getSource_id());

		}
	}
}
