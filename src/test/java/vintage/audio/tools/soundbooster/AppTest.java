package vintage.audio.tools.soundbooster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as the system would and plays the system's part for the service. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = app.getSharedPreferences("BassBoosterEQ", Context.MODE_PRIVATE);
	private ServiceController<BassBoosterEqService> service = null;

	/** Each test is a fresh process: the levels that MySettings shares start unset. */
	@Before
	public void freshProcess() {
		MySettings.eqCurrentLevels = null;
		MySettings.levelsReady = false;
	}

	/** Launches StartActivity and the MainActivity that it opens. */
	MainActivity launch() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
	}

	/** Runs BassBoosterEqService with each start that the app asked for, created once. */
	void runService() {
		for (Intent intent; null != (intent = shadowOf(app).getNextStartedService());) {
			if (null == service)
				service = Robolectric.buildService(BassBoosterEqService.class, intent).create();
			service.withIntent(intent).startCommand(0, 0);
		}
	}

	/** Waits until the background part of SlidersTask ended, then runs its onPostExecute. */
	static void awaitSliders() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue("SlidersTask never stopped waiting", done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	static String display(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.displayTextView)).getText().toString();
	}

	/** Drags the knob to the given dial angle, in screen degrees from its centre (0 is right, 90 down). */
	static void turnKnob(MainActivity activity, double degrees) {
		View knob = activity.findViewById(R.id.potentiometerView);
		double r = Math.toRadians(degrees);
		tap(knob, knob.getWidth() / 2f + (float) (50 * Math.cos(r)), knob.getHeight() / 2f + (float) (50 * Math.sin(r)));
	}

	/** Opens the equalizer dialog with the EQ button. */
	static Dialog openEq(MainActivity activity) {
		View button = activity.findViewById(R.id.eqImageView);
		tap(button, 1, 1);
		return ShadowDialog.getLatestDialog();
	}

	/** The effect that the service holds in that field: "bassBooster" or "equalizer". */
	<T> T effect(String field) {
		return ReflectionHelpers.getField(service.get(), field);
	}
}
