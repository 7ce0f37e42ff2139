package com.sysalin.volumechanger;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RemoteViews;

public class VolumeChangerActivity extends Activity {
	/**
	 * Shifts each printable ASCII byte (32 to 126) backwards by a rolling key, wrapping within
	 * those 95 characters. The key starts at 45 and becomes (key + 37) & 127 after each printable
	 * byte. Other bytes are copied unchanged and do not advance the key.
	 */
	private static String decodeString(String str) {
		byte[] ba = str.getBytes();
		int key=45;
		int len = ba.length;
		for (int i=0; i<len; i++) {
			int c = ba[i];
			if (c < 32 || c > 126) {
				ba[i] = (byte) c;  // leave non-printable bytes intact
				continue;
			}
			c -= 32;
			c -= key;
			while (c < 0) c += 95;  // positive modulo 95
			ba[i] = (byte) (c + 32);
			key = (key + 37) & 127;
		}
		return new String(ba);
	}

	
	/**
	 * All commands share request code 0 but differ in their URI data, so each button gets its own
	 * PendingIntent rather than reusing another's.
	 */
	private static PendingIntent createCommandIntent(Context context, String command) {
		Intent newIntent = new Intent(context, VolumeService.class);
		newIntent.setData(Uri.parse("cmd://"+command));
		return PendingIntent.getService(context, 0, newIntent, 0);
	}

	
	public static void updateVolumeNotification(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Rounds to the nearest percent; for example, 7 of 15 gives (700 + 7) / 15 = 47.
		int percent = (100*currentVolume + maxVolume / 2) / maxVolume;

		// Status bar icon.
		int iconid;
		if (percent == 0) {
			iconid = R.drawable.volume_off;
		} else if (percent <= 33) {
			iconid = R.drawable.volume_low;
		} else if (percent <= 67) {
			iconid = R.drawable.volume_med;
		} else {
			iconid = R.drawable.volume_high;
		}
		
		// The third argument is the notification's timestamp.
		Notification n = new Notification(iconid, context.getString(R.string.Volume_In_Notification), 1000);
		RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.notification);

		// Mute
		v.setOnClickPendingIntent(R.id.muteButton, createCommandIntent(context, "mute"));

		// Volume down
		v.setOnClickPendingIntent(R.id.downButton, createCommandIntent(context, "down"));

		// Volume up
		v.setOnClickPendingIntent(R.id.upButton, createCommandIntent(context, "up"));
		
		n.contentView = v;
		// Tapping the notification body sends "none", which matches no command in the service and
		// so changes nothing.
		n.contentIntent = createCommandIntent(context, "none");
		// The user cannot clear the notification, and reposting it on each volume change does not
		// alert again.
		n.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;

		v.setTextViewText(R.id.percent, String.format("%d%%", percent));
		v.setTextViewText(R.id.sysalin, decodeString("<],,H{#2h!MHy{"));

		// Reusing id 1 replaces the earlier notification instead of adding a new one.
		nm.notify(1, n);
	}
	
	
	public void ActivateAction(View target) {
		CheckBox startCB = findViewById(R.id.autostartCheckbox);
		SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("autostart", startCB.isChecked());
		editor.apply();

		updateVolumeNotification(this);
		finish();
	}

	public void DeactivateAction(View target) {
		SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("autostart", false);
		editor.apply();

		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
		finish();
	}
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
		setContentView(R.layout.main);
		
        // Defaults to true, so the box starts checked until the user saves false.
        if (settings.getBoolean("autostart", true)) {
    		CheckBox startCB = findViewById(R.id.autostartCheckbox);
    		startCB.setChecked(true);
		}
    }
}
