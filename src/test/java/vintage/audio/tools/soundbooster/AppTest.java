package vintage.audio.tools.soundbooster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;

/** Starts the app as the system would and plays the system's part for the service. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = app.getSharedPreferences("BassBoosterEQ", 0);
	private ServiceController<BassBoosterEqService> service = null;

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

	static void drag(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** The service's effect of that type: BassBoost at priority 5, Equalizer at 102. */
	static <T extends AudioEffect> T effect(Class<T> type, int priority) {
		for (AudioEffect effect : ShadowAudioEffect.getAudioEffects())
			if (type.isInstance(effect) && ((ShadowAudioEffect) Shadow.extract(effect)).getPriority() == priority)
				return type.cast(effect);
		throw new AssertionError("no " + type.getSimpleName() + " was created");
	}
}
