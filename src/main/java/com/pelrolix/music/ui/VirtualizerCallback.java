/*
 * Applies virtualizer knob changes to the effect settings of the fragment's audio session, then
 * shows the new value on the fragment's level text.
 */
package com.pelrolix.music.ui;

import com.pelrolix.music.ui.widgets.KnobbView;
import com.pelrolix.music.utils.AudioEffectUtils;
import com.pelrolix.music.utils.EffectConstants;

class VirtualizerCallback implements KnobbView.KnobbViewCallback {
    final EqualizerFragment fragment;

    VirtualizerCallback(EqualizerFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    public void onValueChanged(int value)
    {
        // The effect is enabled first and the strength written next, then it is disabled again
        // only at zero. This leaves the virtualizer off whenever the knob sits at 0.
        AudioEffectUtils.setValue(fragment.getActivity(), fragment.getActivity()
                .getPackageName(), fragment.audioSessionId, EffectConstants.virt_enabled, true);
        // The stored strength is ten times the knob value, so a knob value of 30 stores 300.
        AudioEffectUtils.setValue(fragment.getActivity(), fragment.getActivity()
                .getPackageName(), fragment.audioSessionId, EffectConstants.virt_strength, value * 10);
        if (value == 0)
        {
            AudioEffectUtils.setValue(fragment.getActivity(), fragment.getActivity()
                    .getPackageName(), fragment.audioSessionId, EffectConstants.virt_enabled, false);
        }
        // The value stays on screen for 1000 ms before message 4 hides it.
        fragment.showLevel(value, 1000);
    }
}
