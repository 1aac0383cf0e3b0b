package com.pelrolix.music.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one album row's views so they are looked up only once.
 */
class AlbumViewHolder {
    TextView albumName;
    TextView artistName;
    ImageView playIndicator;
    ImageView thumbnail;
}
