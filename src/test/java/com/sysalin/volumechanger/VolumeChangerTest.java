/*
 * Drives the activity, the notification and VolumeService together under Robolectric. Each test
 * sets the music stream volume, posts the notification, then reads the posted icon and percent
 * text, presses the activity's buttons, or taps a notification button and runs the resulting
 * service intent by hand. The stream volume, the saved preferences and VolumeService.muted are
 * state that these helpers share.
 */
package com.sysalin.volumechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumeChangerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	/** Posts the notification for volume (of 15). */
	private void post(int volume) {
		VolumeService.muted = false;  // static state outlives each test
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		VolumeChangerActivity.updateVolumeNotification(app);
	}

	private int volume() {
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private Notification posted() {
		// Id 1 is the id the app posts under; this returns null once the notification is cancelled
		// or was never posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private String percent() {
		// Inflates the RemoteViews into a real view tree so the text set on it can be read back.
		return ((TextView) posted().contentView.apply(app, null).findViewById(R.id.percent)).getText().toString();
	}

	private void save(boolean autostart) {
		// commit writes before returning, so the next activity or receiver created reads the new
		// value at once.
		app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("autostart", autostart).commit();
	}

	private CheckBox open() {
		return Robolectric.buildActivity(VolumeChangerActivity.class).setup().get().findViewById(R.id.autostartCheckbox);
	}

	/** Clicks button n (1 Activate, 2 Deactivate); true when the screen closed. */
	private boolean click(CheckBox box, int n) {
		((ViewGroup) box.getParent()).getChildAt(n).performClick();
		// The box was inflated by the activity, so its context is that activity; isFinishing
		// reports whether a button called finish.
		return ((VolumeChangerActivity) box.getContext()).isFinishing();
	}

	/** Taps a notification button (0: its body) and runs the service it resolves to. */
	private void tap(int button) throws Exception {
		if (button == 0) {
			posted().contentIntent.send();
		} else {
			posted().contentView.apply(app, null).findViewById(button).performClick();
		}
		// A tap only records the started-service intent. The test checks that it resolves to
		// VolumeService through the manifest, then runs it itself.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(VolumeService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		Robolectric.buildIntentService(VolumeService.class, intent).handleIntent();
	}

	@Test
	public void openingChecksTheBoxUnlessFalseWasSaved() {
		// With nothing saved, the box starts checked.
		assertTrue(open().isChecked());
		save(false);
		assertFalse(open().isChecked());
	}

	@Test
	public void activateSavesTheBoxPostsTheNotificationAndCloses() {
		// 7 of 15 is 46.7, shown rounded as 47%.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		CheckBox box = open();
		box.setChecked(false);
		assertTrue(click(box, 1));
		assertFalse(app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("autostart", true));
		assertEquals("47%", percent());
	}

	@Test
	public void deactivateRemovesTheNotificationAndCloses() {
		post(7);
		assertTrue(click(open(), 2));
		assertNull(posted());
		assertFalse(app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("autostart", true));
	}

	@Test
	public void iconFollowsThePercent() {
		// Percents 0, 33, 67 and 73 show the steps: 10 (67%) is still medium, while 11 (73%) is
		// already high.
		int[][] cases = {{0, R.drawable.volume_off}, {5, R.drawable.volume_low}, {10, R.drawable.volume_med}, {11, R.drawable.volume_high}};
		for (int[] c : cases) {
			post(c[0]);
			assertEquals(c[1], posted().icon);
		}
	}

	@Test
	public void upAndDownStepTheMusicStream() throws Exception {
		post(7);
		tap(R.id.upButton);
		assertEquals(8, volume());
		// 8 of 15 is 53.3, shown as 53%.
		assertEquals("53%", percent());
		tap(R.id.downButton);
		assertEquals(7, volume());
		// Tapping the body sends the content intent but leaves the volume as it was.
		tap(0);
		assertEquals(7, volume());
	}

	@Test
	public void muteSetsZeroAndUnmutingRestores() throws Exception {
		post(7);
		tap(R.id.muteButton);
		assertEquals(0, volume());
		assertEquals(R.drawable.volume_off, posted().icon);
		tap(R.id.muteButton);
		assertEquals(7, volume());
		tap(R.id.muteButton);
		// Pressing up while muted ends at the level from before the mute, not at 1 or 8.
		tap(R.id.upButton);
		assertEquals(7, volume());
	}

	@Test
	public void bootPostsTheNotificationOnlyWhenAutostartIsTrue() throws Exception {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Nothing saved, then false, then true.
		for (Boolean autostart : new Boolean[] {null, false, true}) {
			if (autostart != null) {
				save(autostart);
			}
			// Calls every receiver the manifest registers for the boot action, each as a new
			// instance created by its class name.
			for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(boot, 0)) {
				((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, boot);
			}
			assertEquals(Boolean.TRUE.equals(autostart), posted() != null);
		}
	}
}
