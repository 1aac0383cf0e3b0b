/*
 * Pager adapter whose page count starts at zero and is set from outside with setCount; getItem
 * builds a new PageFragment on each call and passes the page index in its arguments under the key
 * "object".
 */
package com.pelrolix.music.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class PageFragmentAdapter extends FragmentStatePagerAdapter {
    private int count = 0;

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        return newPageFragment(position);
    }

    public PageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public PageFragment newPageFragment(int index) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putInt("object", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Changing the count does not notify the pager; a caller has to call notifyDataSetChanged for
     * the pager to see the new count.
     */
    public void setCount(int count) {
        this.count = count;
    }
}
