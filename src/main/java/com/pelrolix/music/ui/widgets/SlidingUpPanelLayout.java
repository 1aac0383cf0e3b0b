/*
 * Subclasses the library's SlidingUpPanelLayout and maps three calls onto its panel state:
 * isExpanded compares getPanelState with EXPANDED, while expandPanel and collapsePanel set
 * EXPANDED or COLLAPSED.
 */
package com.pelrolix.music.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The served sliding panel with the expand and collapse calls that the mini player uses.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any state other than EXPANDED returns false.
     */
    public boolean isExpanded() {
        return getPanelState() == PanelState.EXPANDED;
    }

    public void expandPanel() {
        setPanelState(PanelState.EXPANDED);
    }

    public void collapsePanel() {
        setPanelState(PanelState.COLLAPSED);
    }
}
