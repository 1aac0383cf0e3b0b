/*
 * Hosts the search fragment full screen, with the title and action bar hidden, and passes the
 * hardware search key to that fragment. It records a screen view each time it starts.
 */
package com.pelrolix.music.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;

import com.pelrolix.music.R;
import com.pelrolix.music.utils.Analytics;

public class SearchActivity extends AppCompatActivity {
    private SearchFragment searchFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);

        // On recreation the restored fragment is found by its tag rather than added a second time.
        if (savedInstanceState == null) {
            searchFragment = new SearchFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_pane, searchFragment, "main")
                    .commit();
        } else {
            searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("main");
        }

        // Any exception from hiding the action bar, including a missing one, is ignored.
        try {
            getSupportActionBar().hide();
        } catch (Exception error) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean success;
        // The search key is consumed only once the fragment exists; otherwise the default handling
        // applies.
        if(keyCode == KeyEvent.KEYCODE_SEARCH && searchFragment != null) {
            searchFragment.onSearchKey();
            success = true;
        } else
            success = super.onKeyDown(keyCode, event);
        return success;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen is counted again.
        Analytics.trackScreen("SEARCH");
    }
}
