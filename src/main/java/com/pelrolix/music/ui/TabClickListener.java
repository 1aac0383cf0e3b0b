/*
 * Moves the tab strip's view pager to the clicked tab's page; each tab gets its own listener
 * holding its index.
 */
package com.pelrolix.music.ui;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    final PagerSlidingTabStrip strip;
    final int index;

    TabClickListener(PagerSlidingTabStrip strip, int index) {
        this.strip = strip;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        strip.pager.setCurrentItem(index);
    }
}
