/*
 * Checks the launch path: StartActivity must start MainActivity and finish, and the main screen it
 * opens must show the knob, the bass and EQ buttons and a volume bar capped at 15.
 */
package vintage.audio.tools.soundbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	@Test
	public void launcherOpensTheMainScreen() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent main = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(start.isFinishing());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		SeekBar volume = activity.findViewById(R.id.volumeSeekBar);
		assertEquals(15, volume.getMax());
		assertTrue(activity.findViewById(R.id.potentiometerView).isShown());
		assertTrue(activity.findViewById(R.id.bassButton).isShown());
		assertTrue(activity.findViewById(R.id.eqImageView).isShown());
		// Before any bass change the display shows the current music volume and Bass Off, with
		// three spaces between.
		assertEquals("Volume " + volume.getProgress() + "   Bass Off",
				((TextView) activity.findViewById(R.id.displayTextView)).getText().toString());
	}
}
