/*
 * Builds one tab view per page of a ViewPager inside a horizontal LinearLayout and paints a
 * coloured bar under the current tab. setViewPager creates the tabs, attaches click and
 * page-change listeners that hold this strip, and resets the bar to the pager's current page.
 * currentPosition and currentPositionOffset are the shared state that onDraw reads to place the
 * bar; while the offset is above zero the bar slides part of the way toward the next tab.
 * scrollToChild scrolls the strip so that a given tab lines up with the left edge.
 */
package com.pelrolix.music.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, with an indicator under the current tab that
 * follows the pager's scrolling. Tabs show the page icon when the adapter is a TabIconProvider,
 * else the page title.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    ViewPager pager;
    ViewPager.OnPageChangeListener pageListener;
    int currentPosition = 0;
    /**
     * Fraction of the way toward the next tab; at 0.5 the bar sits halfway between the current tab
     * and the next one.
     */
    float currentPositionOffset = 0f;
    final LinearLayout tabsContainer;

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab container to the strip's width so the weighted tabs share all of it.
        setFillViewport(true);
        // ViewGroups skip onDraw by default, so without this the indicator would never be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp: at density 2.0 the bar is 6 px high and each tab gets 24 px of
        // side padding.
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (12 * density);
        indicatorPaint.setColor(0xFF33B5E5);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(new TabPageChangeListener(this));
        // Clears the tabs of any earlier call, so calling again rebuilds the row.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // The pager needs its adapter set before this call, since getAdapter() is used without a
        // null check.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof TabIconProvider) {
                ImageButton button = new ImageButton(getContext());
                button.setImageResource(((TabIconProvider) adapter).getPageIcon(i));
                button.setContentDescription(adapter.getPageTitle(i));
                button.setBackgroundColor(Color.TRANSPARENT);
                tab = button;
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                tab = text;
            }
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setFocusable(true);
            tab.setOnClickListener(new TabClickListener(this, i));
            // Width 0 with weight 1 gives every tab an equal share of the container's width.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        invalidate();
    }

    /** Scrolls so that the tab at position, moved on by offset pixels, starts at the left edge. */
    void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        // A position with no tab leaves the scroll unchanged.
        if (tab != null) {
            scrollTo(tab.getLeft() + offset, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        // With no tab at currentPosition, for example with an empty adapter, no bar is drawn.
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        // With the current tab spanning 0 to 100, the next one 100 to 200 and an offset of 0.25,
        // the bar spans 25 to 125.
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentPositionOffset > 0f && next != null) {
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
