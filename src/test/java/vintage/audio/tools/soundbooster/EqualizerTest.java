/*
 * Drives the equalizer dialog end to end: each test launches the app through AppTest, taps the
 * dialog's controls, then checks the eqEnabled, eqPreset and eqLevel0 to eqLevel4 preferences, the
 * dialog's views and the Equalizer that the service holds once runService has handed it the
 * started intents. Slider positions are band levels less the minimum of -1500 mB, so 300 mB shows
 * as 1800. Preset changes pass through the service and SlidersTask, so slider checks after one
 * need runService and then awaitSliders, in that order.
 */
package vintage.audio.tools.soundbooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

public class EqualizerTest extends AppTest {
	static final int[] SLIDERS = {R.id.eq1SeekBar, R.id.eq2SeekBar, R.id.eq3SeekBar, R.id.eq4SeekBar, R.id.eq5SeekBar};
	/** The stand-in's "Normal" preset as slider positions: its levels less the minimum of -1500 mB. */
	static final int[] NORMAL = {1800, 1500, 1500, 1500, 1800};

	/** Launches the app, opens the equalizer and turns it on. */
	Dialog eqOn() {
		Dialog eq = openEq(launch());
		eq.findViewById(R.id.eqOnOffImageView).performClick();
		return eq;
	}

	static String preset(Dialog eq) {
		return ((TextView) eq.findViewById(R.id.presetTextView)).getText().toString();
	}

	static int[] sliders(Dialog eq) {
		int[] levels = new int[SLIDERS.length];
		for (int i = 0; i < levels.length; i++)
			levels[i] = ((SeekBar) eq.findViewById(SLIDERS[i])).getProgress();
		return levels;
	}

	/**
	 * A key never written reads as -1, which no SeekBar position can be.
	 */
	int[] storedLevels() {
		int[] levels = new int[SLIDERS.length];
		for (int i = 0; i < levels.length; i++)
			levels[i] = prefs.getInt("eqLevel" + i, -1);
		return levels;
	}

	/** Presses the preset button, runs the service and lets SlidersTask move the sliders. */
	void nextPreset(Dialog eq) throws InterruptedException {
		// The preset button is dropImageView, and each tap moves to the next preset in the order
		// the cycling test checks.
		tap(eq.findViewById(R.id.dropImageView), 1, 1);
		runService();
		awaitSliders();
	}

	/**
	 * A tap on the bar's first or last pixel puts the SeekBar at 0 or at its maximum, 3000 here,
	 * which is 1500 + 1500 mB.
	 */
	static void slideToEnd(Dialog eq, int band, boolean right) {
		SeekBar bar = eq.findViewById(SLIDERS[band]);
		tap(bar, right ? bar.getWidth() - 1 : 0, bar.getHeight() / 2f);
	}

	@Test
	public void eqButtonOpensDialogAndCloseButtonClosesIt() {
		Dialog eq = openEq(launch());
		assertTrue(eq.isShowing());
		tap(eq.findViewById(R.id.closeImageView), 1, 1);
		assertFalse(eq.isShowing());
	}

	/** Checks that the setting, the on/off image, the preset button, the sliders and the service's equalizer agree. */
	void assertEqState(Dialog eq, boolean on) {
		// The default is the opposite of the expected value, so a key that was never written fails
		// the check instead of passing.
		assertEquals(on, prefs.getBoolean("eqEnabled", !on));
		ImageView onOff = eq.findViewById(R.id.eqOnOffImageView);
		assertEquals(on ? R.drawable.on : R.drawable.off, shadowOf(onOff.getDrawable()).getCreatedFromResId());
		assertEquals(on, eq.findViewById(R.id.dropImageView).isEnabled());
		assertEquals(on, eq.findViewById(R.id.eq3SeekBar).isEnabled());
		// The service's effect is read from its field, so runService must already have run.
		assertEquals(on, this.<Equalizer>effect("equalizer").getEnabled());
	}

	@Test
	public void onOffSwitchesEqualizer() {
		Dialog eq = eqOn();
		runService();
		assertEqState(eq, true);

		eq.findViewById(R.id.eqOnOffImageView).performClick();
		runService();
		assertEqState(eq, false);
	}

	@Test
	public void presetButtonCyclesPresetsAndSlidersFollow() throws InterruptedException {
		Dialog eq = eqOn();
		// Before any preset is chosen the dialog shows Custom, and the fifth press wraps back to
		// it.
		assertEquals("Custom", preset(eq));
		for (String name : new String[] {"Normal", "Classical", "Pop", "Rock", "Custom"}) {
			nextPreset(eq);
			assertEquals(name, preset(eq));
			if (name.equals("Normal")) {
				assertArrayEquals(NORMAL, sliders(eq));
				assertEquals(0, this.<Equalizer>effect("equalizer").getCurrentPreset());
			}
		}
	}

	@Test
	public void draggedBandsSwitchToCustomAndAreApplied() throws InterruptedException {
		Dialog eq = eqOn();
		nextPreset(eq);
		// Dragging band 1 to the right end leaves Normal for Custom, which is stored as preset 0,
		// while the other four bands keep Normal's positions.
		slideToEnd(eq, 1, true);
		assertEquals("Custom", preset(eq));
		assertEquals(0, prefs.getInt("eqPreset", -1));
		assertArrayEquals(new int[] {1800, 3000, 1500, 1500, 1800}, storedLevels());
		// Within Custom, a slider changes its own band only.
		slideToEnd(eq, 3, false);
		assertArrayEquals(new int[] {1800, 3000, 1500, 0, 1800}, storedLevels());
		runService();
		Equalizer equalizer = effect("equalizer");
		// Each applied level is the stored slider value less 1500: band 1 at 3000 gives 1500 mB,
		// band 3 at 0 gives -1500 mB, band 0 at 1800 gives 300 mB.
		for (short i = 0; i < SLIDERS.length; i++)
			assertEquals(storedLevels()[i] - 1500, equalizer.getBandLevel(i));
	}

	@Test
	public void bandLabelsShowCentreFrequencies() {
		Dialog eq = openEq(launch());
		int[] labels = {R.id.eq1TextView, R.id.eq2TextView, R.id.eq3TextView, R.id.eq4TextView, R.id.eq5TextView};
		// The fourth band's 3,600,000 mHz, that is 3600 Hz, shows as 3 KHz, so the thousands are
		// cut off, not rounded.
		String[] expected = {"60 Hz", "230 Hz", "910 Hz", "3 KHz", "14 KHz"};
		for (int i = 0; i < labels.length; i++)
			assertEquals(expected[i], ((TextView) eq.findViewById(labels[i])).getText().toString());
	}

	@Test
	public void serviceReschedulesItselfOnlyWhileAnEffectIsOn() {
		MainActivity activity = launch();
		runService();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(this.<Equalizer>effect("equalizer").getEnabled());
		assertFalse(this.<BassBoost>effect("bassBooster").getEnabled());

		activity.findViewById(R.id.bassButton).performClick();
		runService();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The next start is expected ten seconds from now, with one second of tolerance for the
		// time the test itself takes.
		assertEquals(System.currentTimeMillis() + 10000, alarm.triggerAtTime, 1000);
		alarms.fireAlarm(alarm);
		assertEquals(BassBoosterEqService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void settingsAreReadOnNextLaunch() throws InterruptedException {
		MainActivity first = launch();
		turnKnob(first, 270);
		Dialog eq = openEq(first);
		eq.findViewById(R.id.eqOnOffImageView).performClick();
		slideToEnd(eq, 0, true);
		// The preset press after the drag moves from Custom to Normal, so the second launch must
		// show Normal's levels, not the dragged band 0.
		nextPreset(eq);

		MainActivity second = launch();
		// The second launch restores the sliders through SlidersTask, whose result must be awaited
		// before the dialog is read.
		awaitSliders();
		assertTrue(display(second).endsWith("Bass 50%"));
		Dialog eq2 = openEq(second);
		assertEquals("Normal", preset(eq2));
		assertTrue(eq2.findViewById(R.id.eq1SeekBar).isEnabled());
		assertArrayEquals(NORMAL, sliders(eq2));
	}

	/** A device without an equalizer: creating one fails. */
	@Implements(Equalizer.class)
	public static class NoEqualizer {
		@Implementation
		protected void __constructor__(int priority, int audioSession) {
			// Throwing from the constructor makes every new Equalizer fail, as on a device with
			// none; only a test that names this class in @Config gets it.
			throw new UnsupportedOperationException("no equalizer");
		}
	}

	@Test
	@Config(shadows = NoEqualizer.class)
	public void withoutEqualizerTheEqButtonIsHidden() {
		assertFalse(launch().findViewById(R.id.eqImageView).isShown());
	}
}
