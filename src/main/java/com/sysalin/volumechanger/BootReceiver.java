package com.sysalin.volumechanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	/**
	 * Posts the notification again after boot when "autostart" was saved as true. Nothing saved
	 * means Activate was never pressed.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Defaulting to false keeps a fresh install, with nothing saved, from posting at boot.
		if (context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("autostart", false)) {
			VolumeChangerActivity.updateVolumeNotification(context);
		}
	}
}
