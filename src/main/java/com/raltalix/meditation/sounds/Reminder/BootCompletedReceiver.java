/*
 * On every broadcast it receives, this constructs an AlarmListAdapter with the context and then
 * discards the instance.
 */
package com.raltalix.meditation.sounds.Reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//instantiate the class
		new AlarmListAdapter(context);
	}

}
