/*
 * Applies a preset when the spinner's selection moves to a new index, and records that index in
 * the fragment.
 */
package com.pelrolix.music.ui;

import android.view.View;
import android.widget.AdapterView;

class PresetSelectedListener implements AdapterView.OnItemSelectedListener {
    final EqualizerFragment fragment;

    PresetSelectedListener(EqualizerFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Skips the callback for the index already held in selectedPreset, such as the initial
        // selection, so the current preset is not written again.
        if (position != fragment.selectedPreset)
        {
            EqualizerFragment.applyPreset(fragment, position);
        }
        fragment.selectedPreset = position;
    }

    public void onNothingSelected(AdapterView<?> adapterview)
    {
    }
}
