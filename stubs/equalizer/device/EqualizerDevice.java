/*
 * Stand-in for a device's equalizer engine, not the real one: under Robolectric the Equalizer has a
 * level range of 0..0, no presets and centre frequencies of 0. This shadow answers the parameters
 * the app reads from a small table of its own, and usePreset sets the chosen preset's band levels.
 * Registered for every run and test in src/test/resources/robolectric.properties.
 */
package device;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

@Implements(Equalizer.class)
public class EqualizerDevice extends ShadowEqualizer {
	static final short MIN_LEVEL = -1500, MAX_LEVEL = 1500;
	/** In milliHertz: 60 Hz, 230 Hz, 910 Hz, 3.6 kHz, 14 kHz. */
	static final int[] CENTER_FREQS = {60000, 230000, 910000, 3600000, 14000000};
	static final String[] PRESETS = {"Normal", "Classical", "Pop", "Rock"};
	static final short[][] PRESET_LEVELS = {
		{300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500}};

	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
		ByteBuffer p = param.order(ByteOrder.nativeOrder());
		switch (p.getInt(0)) {
		case Equalizer.PARAM_LEVEL_RANGE:
			return Optional.of(buffer(4).putShort(MIN_LEVEL).putShort(MAX_LEVEL).flip());
		case Equalizer.PARAM_CENTER_FREQ:
			return Optional.of(buffer(4).putInt(CENTER_FREQS[p.getInt(4)]).flip());
		case Equalizer.PARAM_GET_NUM_OF_PRESETS:
			return Optional.of(buffer(2).putShort((short) PRESETS.length).flip());
		case Equalizer.PARAM_GET_PRESET_NAME:
			byte[] name = PRESETS[p.getInt(4)].getBytes();
			return Optional.of(buffer(name.length + 1).put(name).put((byte) 0).flip());
		default:
			return super.getDefaultParameter(param);
		}
	}

	@Implementation
	@Override
	protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
		if (wrap(param).getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
			short[] levels = PRESET_LEVELS[wrap(value).getShort(0)];
			for (int band = 0; band < levels.length; band++)
				super.native_setParameter(8, buffer(8).putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array(),
						2, buffer(2).putShort(levels[band]).array());
		}
		return super.native_setParameter(psize, param, vsize, value);
	}

	private static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
	}

	private static ByteBuffer wrap(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder());
	}
}
