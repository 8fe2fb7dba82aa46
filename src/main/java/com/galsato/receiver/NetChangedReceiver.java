package com.galsato.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ClientService for network changes.
 */
public class NetChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		throw new UnsupportedOperationException("Message service, chat socket and the native network library");
	}
}
