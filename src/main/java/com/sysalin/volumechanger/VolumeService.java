package com.sysalin.volumechanger;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

public class VolumeService extends IntentService {
	private static int savedVolume;
	public static boolean muted = false;

	
	public VolumeService() {
		super("VolumeService");
	}

	
	private void toggleMute() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (muted) {
			am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
			muted = false;
		} else {
			muted = true;
			// Stores the current level before zeroing so that unmuting can restore it.
			savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}
		VolumeChangerActivity.updateVolumeNotification(this);
	}
	
	private void adjustVolume(int dir) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Maps 0 to no change, 1 to raise and any other value to lower.
		switch (dir) {
		case 0:
			dir = AudioManager.ADJUST_SAME;
			break;
		case 1:
			dir = AudioManager.ADJUST_RAISE;
			break;
		default:
			dir = AudioManager.ADJUST_LOWER;
			break;
		}
		// While muted, either button unmutes to the saved level instead of stepping.
		if (muted) {
			toggleMute();
		} else {
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, dir, 0);
			VolumeChangerActivity.updateVolumeNotification(this);
		}
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Uri uri = intent.getData();
		String cmd = uri.getAuthority();
		if (cmd.equals("mute")) {
			toggleMute();
		} else if (cmd.equals("down")) {
			adjustVolume(-1);
		} else if (cmd.equals("up")) {
			adjustVolume(1);
		}
	}
}
