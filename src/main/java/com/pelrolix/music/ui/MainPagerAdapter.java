/*
 * Supplies the six library pages to a view pager, together with their tab titles and icons.
 * Titles, icons and fragments sit in three parallel arrays in the same order: position i has title
 * titleIds[i], icon iconIds[i] and fragment pages[i], and getCount returns the title count. The
 * fragments are built once in the constructor and handed out by getItem, and refreshAll asks each
 * one to reload its data.
 */
package com.pelrolix.music.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pelrolix.music.App;
import com.pelrolix.music.R;

/**
 * This class is a full fragment pager adapter for all the pages of
 * the application.
 The pages are the following:
 <ul>
 <li>Artists</li>
 <li>Albums</li>
 <li>Tracks</li>
 <li>Genres</li>
 <li>Folders</li>
 <li>Playlists</li>
 </ul>
 */

public class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements TabIconProvider {
    /**
     * Both arrays must keep the same length and order as pages; adding a page needs an entry in
     * all three, since getCount reads only titleIds.
     */
    private final int[] titleIds, iconIds;
    private BaseTrackFragment[] pages;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        //prefetch title and icon resource ids
        titleIds = new int[]{
                R.string.artists_title,
                R.string.albums_menu,
                R.string.tracks_menu,
                R.string.genre_menu,
                R.string.folder_menu,
                R.string.playlists_title
        };
        iconIds = new int[]{
                R.drawable.ic_tab_artists,
                R.drawable.ic_tab_albums,
                R.drawable.ic_tab_songs,
                R.drawable.ic_tab_genres,
                R.drawable.ic_tab_folders,
                R.drawable.ic_tab_playlists};

        //prefetch pages
        pages = new BaseTrackFragment[]{
                ArtistsFragment.newInstance(),
                AlbumsFragment.newInstance(),
                TracksFragment.newInstance(),
                GenreListFragment.newInstance(),
                FoldersFragment.newInstance(),
                PlaylistsFragment.newInstance()
        };
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title string is looked up from the app resources on each call rather than stored.
        return App.getAppResources().getString(titleIds[position]);
    }

    @Override
    public int getPageIcon(int position) {
        return iconIds[position];
    }

    @Override
    public int getCount() {
        return titleIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment built in the constructor, so every call for a position gives the
        // same instance.
        return pages[position];
    }

    public void refreshAll(){
        for(BaseTrackFragment page : pages){
            page.onRefresh();
        }
    }
}
