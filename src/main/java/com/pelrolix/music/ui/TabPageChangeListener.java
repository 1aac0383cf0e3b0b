package com.pelrolix.music.ui;

import android.support.v4.view.ViewPager;

/**
 * class to handle page change callbacks for the viewpager.
 */
class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Keeps the tab strip in step with the pager, then forwards every callback to the strip's
     * pageListener when one is set.
     */
    final PagerSlidingTabStrip strip;

    TabPageChangeListener(PagerSlidingTabStrip strip) {
        this.strip = strip;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //update current tab position and offset internally
        strip.currentPosition = position;
        strip.currentPositionOffset = positionOffset;

        //scroll the tabsContainer
        strip.scrollToChild(position, (int) (strip.tabsContainer.getChildAt(position).getWidth() * positionOffset));
        strip.invalidate();

        //call the user page change listener if needed
        if (strip.pageListener != null) {
            strip.pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //set scroll to new tab position once the pager is idle
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Snapping with zero offset drops any fractional offset left from the drag.
            strip.scrollToChild(strip.pager.getCurrentItem(), 0);
        }

        //call user listener if needed
        if (strip.pageListener != null) {
            strip.pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        //call user listener if needed
        if (strip.pageListener != null) {
            strip.pageListener.onPageSelected(position);
        }
    }
}
