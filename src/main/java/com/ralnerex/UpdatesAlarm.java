/*
 * On each alarm broadcast, checks for an active network and only then starts getupdates with the
 * receiver's context. When offline it does nothing and waits for the next alarm.
 */
package com.ralnerex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the repeating alarm that SetUp schedules and fetches the updates when a network is up.
 */
public class UpdatesAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (new HelperClass(context).networkconnected())
			new getupdates(context).execute();
	}

}
