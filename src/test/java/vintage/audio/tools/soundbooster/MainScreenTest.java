/*
 * Exercises the main screen and its prompts: tests launch the app through AppTest, press views or
 * Back, and check the music volume, the bbEnabled and bbLevel settings, the service's BassBoost,
 * the notification and the dialogs that Robolectric records. Effects read from the service need
 * runService first; preference and display checks do not.
 */
package vintage.audio.tools.soundbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTest {

	BassBoost bassBoost() {
		return effect("bassBooster");
	}

	@Test
	public void volumeSliderSetsMusicVolume() {
		MainActivity activity = launch();
		View volume = activity.findViewById(R.id.volumeSeekBar);
		// A tap on the bar's last pixel moves the music volume to its maximum, 15 here.
		tap(volume, volume.getWidth() - 1, volume.getHeight() / 2f);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Volume 15   Bass Off", display(activity));
	}

	@Test
	public void bassKnobSetsBoostLevel() {
		MainActivity activity = launch();
		// At 270 degrees fromStart is (270 - 135 + 720) % 360 = 135, and 135 * 1000 / 270 gives
		// progress 500, shown as 50%.
		turnKnob(activity, 270);
		runService();
		assertEquals(500, prefs.getInt("bbLevel", 0));
		assertEquals(500, bassBoost().getRoundedStrength());
		assertTrue(bassBoost().getEnabled());
		assertTrue(display(activity).endsWith("Bass 50%"));
	}

	@Test
	public void bassKnobSnapsNearMaximumAndZeroTurnsItOff() {
		MainActivity activity = launch();
		turnKnob(activity, 44.3); // progress 997
		// Progress 997 is stored as the full 1000, while progress 995 at the next turn is stored
		// unchanged, so the snap begins somewhere above 995.
		assertEquals(1000, prefs.getInt("bbLevel", 0));
		turnKnob(activity, 43.65); // progress 995
		assertEquals(995, prefs.getInt("bbLevel", 0));
		// 135 degrees is the dial's start, progress 0, which must switch bass off.
		turnKnob(activity, 135);
		runService();
		assertFalse(prefs.getBoolean("bbEnabled", true));
		assertFalse(bassBoost().getEnabled());
		assertTrue(display(activity).endsWith("Bass Off"));
	}

	@Test
	public void bassButtonTogglesFullBoost() {
		MainActivity activity = launch();
		View button = activity.findViewById(R.id.bassButton);
		button.performClick();
		runService();
		assertEquals(1000, bassBoost().getRoundedStrength());
		assertTrue(bassBoost().getEnabled());

		button.performClick();
		runService();
		assertFalse(bassBoost().getEnabled());
		// Turning bass off disables the effect but keeps the stored level at 1000.
		assertEquals(1000, prefs.getInt("bbLevel", 0));
		assertTrue(display(activity).endsWith("Bass Off"));
	}

	@Test
	public void notificationWhileEitherEffectIsOn() {
		MainActivity activity = launch();
		NotificationManager notifier = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		activity.findViewById(R.id.bassButton).performClick();
		// No runService call comes first, so the notification must be posted during the click; it
		// must be ongoing and open StartActivity when tapped.
		Notification notification = shadowOf(notifier).getNotification(710927);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());

		View eqOnOff = openEq(activity).findViewById(R.id.eqOnOffImageView);
		eqOnOff.performClick();
		activity.findViewById(R.id.bassButton).performClick();
		// With the equalizer still on, turning bass off keeps the one notification; only turning
		// the equalizer off as well removes it.
		assertEquals(1, shadowOf(notifier).size());
		eqOnOff.performClick();
		assertEquals(0, shadowOf(notifier).size());
	}

	@Test
	public void headphoneTipUntilStopped() {
		launch();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) tip.findViewById(R.id.textView1)).getText().toString().contains("headphones"));
		tip.findViewById(R.id.gotItButton).performClick();
		assertFalse(tip.isShowing());

		// Got it closes the tip for this launch only, so the next launch shows it again.
		launch();
		tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		tip.findViewById(R.id.stopItButton).performClick();
		assertFalse(tip.isShowing());
		launch();
		// After Stop it, a further launch shows no new dialog, so the latest one is still the
		// stopped tip.
		assertEquals(tip, ShadowDialog.getLatestDialog());
	}

	@Test
	public void noHeadphoneTipWithHeadset() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setWiredHeadsetOn(true);
		launch();
		// Robolectric clears its recorded dialogs between tests, so null means this launch showed
		// none.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void ratePromptOnFirstBackThenLeaves() {
		MainActivity activity = launch();
		activity.onBackPressed();
		// The first Back press opens the rate prompt instead of leaving.
		assertFalse(activity.isFinishing());
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.maybe_later).performClick();
		assertFalse(rate.isShowing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratingOpensStoreAndEndsPrompts() {
		MainActivity activity = launch();
		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=vintage.audio.tools.soundbooster", store.getDataString());

		MainActivity next = launch();
		next.onBackPressed();
		// Once rated, Back on a later launch leaves without a prompt.
		assertTrue(next.isFinishing());
	}

	@Test
	public void ratingWithoutStoreEndsPrompts() {
		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
		// activity resolves, as with no store installed.
		shadowOf(app).checkActivities(true);
		MainActivity activity = launch();
		activity.onBackPressed();
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.i_love_it).performClick();
		assertFalse(rate.isShowing());
		// Even then the prompt must close and set dontshowagain in the apprater preferences.
		assertTrue(app.getSharedPreferences("apprater", Context.MODE_PRIVATE).getBoolean("dontshowagain", false));
	}
}
