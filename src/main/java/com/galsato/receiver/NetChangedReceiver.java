package com.galsato.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galsato.service.MessageMoudle;

/**
 * Registered by ClientService for network changes: the send thread reconnects before its next
 * send.
 */
public class NetChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("NetChangedReceiver", "network changed");
		MessageMoudle.isNetStateChanged = true;
	}
}
