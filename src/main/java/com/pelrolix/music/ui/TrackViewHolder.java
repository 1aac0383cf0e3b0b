/*
 * Holds the title, artist, thumbnail and menu views of one track row.
 */
package com.pelrolix.music.ui;

import android.widget.ImageView;
import android.widget.TextView;

class TrackViewHolder {
    TextView title;
    TextView artistName;
    ImageView thumbnail;
    ImageView menuIcon;
}
