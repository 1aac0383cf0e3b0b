package host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * Stand-in for the device's equalizer hardware: a Robolectric shadow of Equalizer reporting five
 * bands (60 Hz to 14 kHz), a level range of -15 to +15 dB, ten named presets whose use sets their
 * band levels, and band levels that start at 0. Registered in robolectric.properties.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {
    static final int[] CENTER_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};
    static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal",
            "Hip Hop", "Jazz", "Pop", "Rock"};
    static final short[][] PRESET_LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -200, 400, 400},
            {600, 0, 200, 400, 100}, {0, 0, 0, 0, 0}, {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0},
            {500, 300, 0, 100, 300}, {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200},
            {500, 300, -100, 300, 500}};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
        ByteBuffer k = key.duplicate().order(ByteOrder.nativeOrder());
        int arg = k.remaining() >= 8 ? k.getInt(4) : 0;
        byte[] value;
        // Every answer here is fixed, and band levels and the current preset read 0 until they are
        // set. The platform Equalizer instead gets bands, level range, center frequencies and
        // preset names from the device's effect engine, so these vary by device.
        switch (k.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS: value = AudioEffect.shortToByteArray((short) CENTER_MILLIHERTZ.length); break;
            case Equalizer.PARAM_LEVEL_RANGE: value = AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500),
                    AudioEffect.shortToByteArray((short) 1500)); break;
            case Equalizer.PARAM_BAND_LEVEL: value = AudioEffect.shortToByteArray((short) 0); break;
            case Equalizer.PARAM_CENTER_FREQ: value = AudioEffect.intToByteArray(CENTER_MILLIHERTZ[arg]); break;
            case Equalizer.PARAM_CURRENT_PRESET: value = AudioEffect.shortToByteArray((short) 0); break;
            case Equalizer.PARAM_GET_NUM_OF_PRESETS: value = AudioEffect.shortToByteArray((short) PRESETS.length); break;
            case Equalizer.PARAM_GET_PRESET_NAME: value = (PRESETS[arg] + "\0").getBytes(StandardCharsets.ISO_8859_1); break;
            default: return Optional.empty();
        }
        return Optional.of(ByteBuffer.wrap(value));
    }

    /** Using a preset (PARAM_CURRENT_PRESET) also sets its band levels, as the hardware does. */
    @Override
    @Implementation
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        if (AudioEffect.byteArrayToInt(param) == Equalizer.PARAM_CURRENT_PRESET) {
            short[] levels = PRESET_LEVELS[AudioEffect.byteArrayToShort(value)];
            for (int band = 0; band < levels.length; band++) {
                byte[] p = AudioEffect.concatArrays(AudioEffect.intToByteArray(Equalizer.PARAM_BAND_LEVEL), AudioEffect.intToByteArray(band));
                super.native_setParameter(p.length, p, 2, AudioEffect.shortToByteArray(levels[band]));
            }
        }
        return super.native_setParameter(psize, param, vsize, value);
    }
}
