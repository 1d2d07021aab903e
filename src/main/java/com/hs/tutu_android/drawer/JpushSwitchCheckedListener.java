/*
 * Reacts to the user flipping the push switch. When offline it shows a toast and sends nothing,
 * and the switch keeps its new position. Otherwise it asks the fragment, reached through the query
 * handler's owner, to send the new state.
 */
package com.hs.tutu_android.drawer;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.hs.tutu_android.R;
import com.hs.tutu_android.tool.BaseTools;

class JpushSwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final JpushSwitchQueryHandler owner;
	JpushSwitchCheckedListener(JpushSwitchQueryHandler _owner) {
		owner = _owner;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!BaseTools.isOnline(owner.owner.activity)) {
			Toast.makeText(owner.owner.activity,
					owner.owner.getString(R.string.not_net_connection),
					Toast.LENGTH_LONG).show();
		} else {
			owner.owner.setPushSwitch(isChecked);
		}
	}
}
