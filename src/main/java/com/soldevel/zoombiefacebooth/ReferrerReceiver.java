package com.soldevel.zoombiefacebooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the install referrer that Google Play broadcasts at install and keeps it, still
// URL-encoded, for ImageEdit to report.
public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the extra stores null, which removes the key. Otherwise the value is
		// kept exactly as sent, URL-encoding included.
		context.getSharedPreferences("REFF", Context.MODE_PRIVATE).edit()
				.putString("referrer", intent.getStringExtra("referrer"))
				.apply();
	}
}
