package com.pelrolix.music.ui;

import android.os.Bundle;

/**
 * Lists the tracks of the genre, artist, album, folder or playlist that its extra names (see
 * HostFragment); an artist's tracks show in ArtistFragment.
 */
public class TrackSubsetActivity extends BaseMusicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            HostFragment fragment = getIntent().hasExtra("artist") ? new ArtistFragment() : new HostFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
