package com.pelrolix.music.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.util.Log;
import android.util.SparseArray;

/**
 * Keeps the audio effect values (names in {@link EffectConstants}) per package name and audio
 * session, and applies them to the effects opened on a player's session. What the device decides
 * (bands, centre frequencies, level range, presets) is read from an equalizer on the session.
 * Presets: 0 to n-1 are the device's n presets, n is "extreme", n+1 the user's own levels.
 */
public final class AudioEffectUtils {
    private static final String TAG = "AudioEffectUtils";

    /** The effects that openSession attached to each session, until closeSession. */
    private static final SparseArray<Effects> sessions = new SparseArray<Effects>();

    private static class Effects {
        final Equalizer equalizer;
        final BassBoost bassBoost;
        final Virtualizer virtualizer;

        Effects(int session) {
            equalizer = new Equalizer(0, session);
            bassBoost = new BassBoost(0, session);
            virtualizer = new Virtualizer(0, session);
        }

        void release() {
            equalizer.release();
            bassBoost.release();
            virtualizer.release();
        }
    }

    private AudioEffectUtils() {}

    private static SharedPreferences prefs(Context context, String packageName, int session) {
        return context.getSharedPreferences(packageName + ".audiofx." + session, Context.MODE_PRIVATE);
    }

    /** The session's open equalizer, or a new one that the caller releases (see done). */
    private static Equalizer equalizer(int session) {
        Effects fx = sessions.get(session);
        return fx != null ? fx.equalizer : new Equalizer(0, session);
    }

    private static void done(int session, Equalizer eq) {
        Effects fx = sessions.get(session);
        if (fx == null || fx.equalizer != eq) eq.release();
    }

    /** Attaches the effects to the session and applies the stored values. */
    public static void openSession(Context context, String packageName, int session) {
        if (sessions.get(session) == null) {
            try {
                sessions.put(session, new Effects(session));
            } catch (RuntimeException e) {
                Log.w(TAG, "no audio effects for session " + session, e);
                return;
            }
        }
        apply(context, packageName, session);
    }

    public static void closeSession(Context context, String packageName, int session) {
        Effects fx = sessions.get(session);
        if (fx != null) {
            sessions.remove(session);
            fx.release();
        }
    }

    public static int getInt(Context context, String packageName, int session, String key) {
        Equalizer eq = equalizer(session);
        try {
            if (EffectConstants.eq_num_bands.equals(key)) return eq.getNumberOfBands();
            if (EffectConstants.eq_num_presets.equals(key)) return eq.getNumberOfPresets();
            int def = EffectConstants.eq_current_preset.equals(key) ? eq.getNumberOfPresets() + 1 : 0;
            return prefs(context, packageName, session).getInt(key, def);
        } finally {
            done(session, eq);
        }
    }

    public static String getString(Context context, String packageName, int session, String key, int index) {
        Equalizer eq = equalizer(session);
        try {
            return eq.getPresetName((short) index);
        } finally {
            done(session, eq);
        }
    }

    public static boolean getBoolean(Context context, String packageName, int session, String key) {
        return prefs(context, packageName, session).getBoolean(key, false);
    }

    public static int[] getIntArray(Context context, String packageName, int session, String key) {
        Equalizer eq = equalizer(session);
        try {
            int bands = eq.getNumberOfBands();
            int[] values = new int[bands];
            if (EffectConstants.eq_level_range.equals(key)) {
                short[] range = eq.getBandLevelRange();
                return new int[] {range[0], range[1]};
            } else if (EffectConstants.eq_center_freq.equals(key)) {
                for (short b = 0; b < bands; b++) values[b] = eq.getCenterFreq(b);
            } else {
                String stored = prefs(context, packageName, session).getString(key, "");
                String[] parts = stored.isEmpty() ? new String[0] : stored.split(",");
                for (int b = 0; b < bands && b < parts.length; b++) values[b] = Integer.parseInt(parts[b]);
            }
            return values;
        } finally {
            done(session, eq);
        }
    }

    private static void putIntArray(SharedPreferences.Editor editor, String key, int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int v : values) sb.append(sb.length() > 0 ? "," : "").append(v);
        editor.putString(key, sb.toString());
    }

    /**
     * Stores an int value. Choosing a preset also sets the band levels to the preset's levels.
     */
    public static void setValue(Context context, String packageName, int session, String key, int value) {
        SharedPreferences.Editor editor = prefs(context, packageName, session).edit().putInt(key, value);
        if (EffectConstants.eq_current_preset.equals(key)) {
            Equalizer eq = equalizer(session);
            try {
                int presets = eq.getNumberOfPresets();
                int bands = eq.getNumberOfBands();
                int[] levels;
                if (value < presets) {
                    eq.usePreset((short) value);
                    levels = new int[bands];
                    for (short b = 0; b < bands; b++) levels[b] = eq.getBandLevel(b);
                } else if (value == presets) {
                    // extreme: the lowest and highest bands at the top of the range
                    levels = new int[bands];
                    levels[0] = levels[bands - 1] = eq.getBandLevelRange()[1];
                } else {
                    levels = getIntArray(context, packageName, session, EffectConstants.eq_preset_user_band_level);
                }
                putIntArray(editor, EffectConstants.eq_band_level, levels);
            } finally {
                done(session, eq);
            }
        }
        editor.commit();
        apply(context, packageName, session);
    }

    /**
     * Stores the level of one band. A band level set by hand is also kept as the user preset's.
     */
    public static void setValue(Context context, String packageName, int session, String key, int level, int band) {
        SharedPreferences.Editor editor = prefs(context, packageName, session).edit();
        int[] levels = getIntArray(context, packageName, session, key);
        levels[band] = level;
        putIntArray(editor, key, levels);
        if (EffectConstants.eq_band_level.equals(key)) {
            int[] user = getIntArray(context, packageName, session, EffectConstants.eq_preset_user_band_level);
            user[band] = level;
            putIntArray(editor, EffectConstants.eq_preset_user_band_level, user);
        }
        editor.commit();
        apply(context, packageName, session);
    }

    public static void setValue(Context context, String packageName, int session, String key, boolean value) {
        prefs(context, packageName, session).edit().putBoolean(key, value).commit();
        apply(context, packageName, session);
    }

    /** Stores the value and applies it to the session at once. */
    public static void applySetting(Context context, String packageName, int session, String key, boolean value) {
        setValue(context, packageName, session, key, value);
    }

    /** Applies the stored values to the effects open on the session, if any. */
    private static void apply(Context context, String packageName, int session) {
        Effects fx = sessions.get(session);
        if (fx == null) return;
        boolean on = getBoolean(context, packageName, session, EffectConstants.global_enabled);
        try {
            int[] levels = getIntArray(context, packageName, session, EffectConstants.eq_band_level);
            for (short b = 0; b < levels.length; b++) fx.equalizer.setBandLevel(b, (short) levels[b]);
            fx.equalizer.setEnabled(on);
            fx.bassBoost.setStrength((short) getInt(context, packageName, session, EffectConstants.bb_strength));
            fx.bassBoost.setEnabled(on && getBoolean(context, packageName, session, EffectConstants.bb_enabled));
            fx.virtualizer.setStrength((short) getInt(context, packageName, session, EffectConstants.virt_strength));
            fx.virtualizer.setEnabled(on && getBoolean(context, packageName, session, EffectConstants.virt_enabled));
        } catch (RuntimeException e) {
            Log.w(TAG, "could not apply audio effects to session " + session, e);
        }
    }
}
