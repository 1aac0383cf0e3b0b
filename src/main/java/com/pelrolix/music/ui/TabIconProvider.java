package com.pelrolix.music.ui;

/**
 * The interface that pager adapters can implement to indicate that they
 * provide an icon resource ID for each page's tab.
 */
public interface TabIconProvider {

    /**
     * Get an icon ID to use in the tab strip for the specified page.
     *
     * @param position the zero-based page position.
     * @return the resource ID of the tab icon.
     */
    public int getPageIcon(int position);
}
