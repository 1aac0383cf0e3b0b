/*
 * Builds the equalizer screen and sends each setting change through AudioEffectUtils, keyed by the
 * package name and the audio session id. onCreate reads the preset names and the current preset.
 * onCreateView wires the bass boost and virtualizer knobs, the preset spinner and one seek bar per
 * band, and each bar writes its band level as it moves. After a preset change or a finished drag,
 * syncBandProgress re-reads the stored levels into the bars. A delayed message on hideHandler
 * hides the level text the knobs show, and an overlay covers the controls while effects are
 * globally off.
 */
package com.pelrolix.music.ui;

import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrolix.music.R;
import com.pelrolix.music.remote.Countable;
import com.pelrolix.music.ui.widgets.KnobbView;
import com.pelrolix.music.utils.Analytics;
import com.pelrolix.music.utils.AudioEffectUtils;
import com.pelrolix.music.utils.EffectConstants;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class EqualizerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * The session whose effects are read and written. It stays -4 if the activity cannot supply
     * one in onCreate, and onCreateView reads it again.
     */
    int audioSessionId = -4;
    /**
     * The last preset index the spinner reported. PresetSelectedListener compares against it so
     * that re-selecting the same entry does not re-apply the preset.
     */
    int selectedPreset;
    private ArrayList<SeekBar> bandSeekBars;
    private String presetNames[];
    private int userBandLevels[];
    /**
     * The lowest band level. Seek bar progress is the level minus this value, so progress starts
     * at 0.
     */
    private int levelMin;
    private int bandCount;
    /**
     * Index of the user entry, the last slot of presetNames. onCreate sets it to numPresets + 1.
     */
    private int userPresetIndex = 1;
    private int currentPreset;
    private Spinner presetSpinner;
    private TextView overlayText;
    private KnobbView bassBoostKnob;
    private KnobbView virtualizerKnob;
    private View overlay;
    /**
     * A shared buffer for format(). The Formatter below writes into it using the default locale.
     */
    private StringBuilder formatBuilder = new StringBuilder();
    private Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    private boolean resumed = false;

    // Lets the preset listener switch presets while savePreset stays private.
    static void applyPreset(EqualizerFragment fragment, int index) {
        fragment.savePreset(index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The host activity is expected to implement Countable, and its count is used as the
            // audio session id. A failed cast leaves -4.
            audioSessionId = ((Countable) getActivity()).getCount();
        } catch (Exception e) {

        }

        bandSeekBars = new ArrayList<SeekBar>();
        final int numPresets = AudioEffectUtils.getInt(getActivity(), getActivity().getPackageName(), audioSessionId, EffectConstants.eq_num_presets);
        // Two extra slots follow the device presets: the extreme entry and the user entry. With 5
        // device presets the array holds 7 names and the user preset is index 6.
        presetNames = new String[numPresets + 2];
        for (short i = 0; i < numPresets; i++) {
            presetNames[i] = AudioEffectUtils.getString(getActivity(), getActivity().getPackageName(), audioSessionId, EffectConstants.eq_preset_name, i);
        }
        presetNames[numPresets] = getString(R.string.fx__ci_extreme);
        presetNames[numPresets + 1] = getString(R.string.fx__user);

        userPresetIndex = numPresets + 1;
        currentPreset = AudioEffectUtils.getInt(getActivity(), getActivity().getPackageName(), audioSessionId, EffectConstants.eq_current_preset);
        // A stored index beyond the names, for example 9 with 7 names, falls back to preset 0.
        if (currentPreset >= presetNames.length) {
            currentPreset = 0;
        }
        // Seeding this with the shown preset turns the spinner's first selection callback into a
        // no-op.
        selectedPreset = currentPreset;
        logAudioEffects();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_equalizer, container, false);


        // Read again here, this time without the guard used in onCreate.
        audioSessionId = ((Countable) getActivity()).getCount();
        overlay = root.findViewById(R.id.player_overlay);
        overlay.setOnClickListener(new OverlayClickListener(this));
        // Sets the overlay's visibility from the global enabled flag, without animation.
        updateOverlay(false);

        bassBoostKnob = (KnobbView) root.findViewById(R.id.bb_knobb);
        virtualizerKnob = (KnobbView) root.findViewById(R.id.virt_knobb);

        bassBoostKnob.setKnobbViewCallback(bassBoostCallback);
        virtualizerKnob.setKnobbViewCallback(virtualizerCallback);

        int bbLevel = AudioEffectUtils.getInt(getActivity(), getActivity().getPackageName(), audioSessionId, EffectConstants.bb_strength);
        int virtLevel = AudioEffectUtils.getInt(getActivity(), getActivity().getPackageName(), audioSessionId, EffectConstants.virt_strength);

        // The knobs show a tenth of the stored strength: a strength of 500 shows as 50, and the
        // callbacks multiply by 10 on the way back.
        bassBoostKnob.setValue(bbLevel / 10);
        virtualizerKnob.setValue(virtLevel / 10);

        overlayText = (TextView) root.findViewById(R.id.player_overlay_info);

        LinearLayout ll = (LinearLayout) root.findViewById(R.id.eqcontainer);
        presetSpinner = (Spinner) root.findViewById(R.id.eqSpinner);

        setupPresetSpinner(presetSpinner);
        buildBands(inflater, ll);
        return root;
    }

    private void logAudioEffects() {
        // Logs the name of every audio effect the platform reports, one analytics event per
        // effect.
        for (AudioEffect.Descriptor effect : AudioEffect.queryEffects()) {
            Analytics.logEventWithValue("SYS", "INFO", effect.name, 0L);
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // The tag holds the band index set in buildBands.
        final int band = (Integer) seekBar.getTag();

        // Progress runs from 0 to levelMax - levelMin, so adding levelMin restores the level. With
        // a range of -1500..1500, progress 1500 stores 0. This also runs for the setProgress calls
        // made by syncBandProgress, since fromUser is not checked.
        saveBandLevel(band, progress + levelMin);
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // Touching any bar first writes every band's current level back. It then switches to the
        // user preset and moves the spinner to it, all before the drag's own level writes arrive.
        final int currentlevels[] = AudioEffectUtils.getIntArray(getActivity(), getActivity().getPackageName(), audioSessionId, EffectConstants.eq_band_level);

        for (short band = 0; band < bandSeekBars.size(); band++) {
            saveBandLevel(band, currentlevels[band]);
        }

        savePreset(userPresetIndex);
        presetSpinner.setSelection(userPresetIndex);
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Re-reads the stored levels once the drag ends, so every bar matches what the effect
        // holds.
        syncBandProgress();
    }


    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    private void buildBands(LayoutInflater inflater, ViewGroup container) {

        // The band count is read with the activity's count directly rather than with
        // audioSessionId.
        bandCount = AudioEffectUtils.getInt(getActivity(), getActivity().getPackageName(), ((Countable) getActivity()).getCount(), EffectConstants.eq_num_bands);
        userBandLevels = AudioEffectUtils.getIntArray(getActivity(), getActivity().getPackageName(), audioSessionId, EffectConstants.eq_preset_user_band_level);
        final int[] freqs = AudioEffectUtils.getIntArray(getActivity(), getActivity().getPackageName(), audioSessionId, EffectConstants.eq_center_freq);
        final int[] levelRange = AudioEffectUtils.getIntArray(getActivity(), getActivity().getPackageName(), audioSessionId, EffectConstants.eq_level_range);

        // levelRange holds the lowest level at index 0 and the highest at index 1.
        levelMin = levelRange[0];
        final int levelMax = levelRange[1];

        Analytics.logEventWithValue("SYS", "INFO", "eq_bars", bandCount);

        for (int band = 0; band < bandCount; band++) {
            // Integer division by 1000 happens before the float conversion, so any fraction is
            // dropped. 60000 gives 60 and the label "60 Hz". 14000000 gives 14000, which is
            // divided again to 14 and labelled "14 kHz".
            float freq = freqs[band] / 1000;
            String hz;
            if (freq >= 1000) {
                freq = freq / 1000;
                hz = "k";
            } else
                hz = "";

            final View convertView = inflater.inflate(R.layout.equalizer_bar, null);
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(convertView);

            final SeekBar seekBar = (SeekBar) convertView.findViewById(R.id.vSeek1);
            // The band index travels with the bar, so onProgressChanged knows which band to write.
            seekBar.setTag(band);

            bandSeekBars.add(seekBar);
            final TextView tv = (TextView) convertView.findViewById(R.id.vTextView1);
            tv.setText(format("%.0f ", freq) + hz + "Hz");

            seekBar.setMax(levelMax - levelMin);
            seekBar.setOnSeekBarChangeListener(this);

        }
        // Sets every new bar from the stored levels.
        syncBandProgress();
    }

    private void setupPresetSpinner(Spinner spinner) {

        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, presetNames);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new PresetSelectedListener(this));
        // Shows the current preset. The selection callback this triggers matches selectedPreset
        // and so applies nothing.
        spinner.setSelection(currentPreset);
    }


    private String format(String format, Object... args) {

        // Clears the previous result, because the formatter keeps appending to formatBuilder.
        formatBuilder.setLength(0);
        formatter.format(format, args);
        return formatBuilder.toString();
    }


    private void syncBandProgress() {

        final int currentLevels[] = AudioEffectUtils.getIntArray(getActivity(), getActivity().getPackageName(), audioSessionId, EffectConstants.eq_band_level);
        for (short band = 0; band < bandSeekBars.size(); band++) {
            // Converts each stored level to progress by subtracting levelMin. Each setProgress
            // that changes a bar also fires onProgressChanged, which writes the same level back.
            bandSeekBars.get(band).setProgress(currentLevels[band] - levelMin);

        }
    }

    private void saveBandLevel(int band, int level) {

        AudioEffectUtils.setValue(getActivity(), getActivity().getPackageName(), audioSessionId, EffectConstants.eq_band_level, level, band);

    }

    private void savePreset(int index) {

        // Writes the preset index, then re-reads the band levels into the bars.
        AudioEffectUtils.setValue(getActivity(), getActivity().getPackageName(), audioSessionId, EffectConstants.eq_current_preset, index);


        syncBandProgress();
    }


    /**
     * The knob callbacks are kept in fields so onCreateView can attach them. Both report back
     * through showLevel.
     */
    private KnobbView.KnobbViewCallback bassBoostCallback = new BassBoostCallback(this);

    private KnobbView.KnobbViewCallback virtualizerCallback = new VirtualizerCallback(this);


    final void showLevel(int level, int timeOut) {

        overlayText.setVisibility(View.VISIBLE);
        overlayText.setText(level + " %");

        // Message 4 hides the level overlay again
        hideHandler.removeMessages(4);
        // Removing the pending message first means repeated knob moves restart the timeout instead
        // of queuing several hides.
        hideHandler.sendEmptyMessageDelayed(4, timeOut);
    }

    final void hideLevel() {

        // Fades out only if the text is currently visible, so repeated hides do not replay the
        // animation.
        if (overlayText.getVisibility() == View.VISIBLE) {
            overlayText.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
        }

        overlayText.setVisibility(View.INVISIBLE);
    }


    public void updateOverlay(boolean tapDetected) {


        // The overlay covers the controls only while effects are globally off.
        final boolean effectsOn = AudioEffectUtils.getBoolean(getActivity(), getActivity().getPackageName(), audioSessionId, EffectConstants.global_enabled);
        // A tap changes the visibility with a fade. Otherwise, as when called from onCreateView,
        // the visibility is set directly.
        if (tapDetected) {

            if (effectsOn && (overlay != null)) {
                hideOverlay();
            } else {
                showOverlay();
            }

        } else {

            if (effectsOn && (overlay != null)) {
                overlay.setVisibility(View.INVISIBLE);
            } else {
                overlay.setVisibility(View.VISIBLE);
            }
        }
    }


    private void showOverlay() {

        // The fade-in plays only when coming from INVISIBLE, so a GONE overlay appears without it.
        if (overlay.getVisibility() == View.INVISIBLE) {
            overlay.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        }
        overlay.setVisibility(View.VISIBLE);
    }

    private void hideOverlay() {
        if (overlay.getVisibility() == View.VISIBLE) {
            overlay.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
        }
        overlay.setVisibility(View.INVISIBLE);
    }

    /**
     * Holds the fragment weakly through FragmentHandler and handles message 4 sent by showLevel.
     */
    private final Handler hideHandler = new FragmentHandler(this);
}
