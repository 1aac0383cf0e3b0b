/*
 * Thirteen string keys, each holding exactly its own constant name as its value; the eq_ keys
 * cover bands, level range, centre frequencies and presets, while bb_ and virt_ each pair an
 * enabled flag with a strength.
 */
package com.pelrolix.music.utils;

/**
 * Names of the audio effect values that AudioEffectUtils keeps per package and audio session.
 */
public final class EffectConstants {
    /**
     * The private constructor keeps the class from being instantiated, since it only holds
     * constants.
     */
    private EffectConstants() {}

    public static final String global_enabled = "global_enabled";
    public static final String eq_num_bands = "eq_num_bands";
    public static final String eq_level_range = "eq_level_range";
    public static final String eq_center_freq = "eq_center_freq";
    public static final String eq_band_level = "eq_band_level";
    public static final String eq_num_presets = "eq_num_presets";
    public static final String eq_preset_name = "eq_preset_name";
    public static final String eq_current_preset = "eq_current_preset";
    public static final String eq_preset_user_band_level = "eq_preset_user_band_level";
    public static final String bb_enabled = "bb_enabled";
    public static final String bb_strength = "bb_strength";
    public static final String virt_enabled = "virt_enabled";
    public static final String virt_strength = "virt_strength";
}
