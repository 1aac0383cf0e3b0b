package com.pelrolix.music.utils;

import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.AlphabetIndexer;

public class AudioAlphabetIndexer extends AlphabetIndexer {
    public AudioAlphabetIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet) {
        super(cursor, sortedColumnIndex, alphabet);
    }

    /**
     * AlphabetIndexer calls this while searching; 0 puts the word in the letter's section,
     * otherwise the sign orders the two by their MediaStore audio keys.
     */
    @Override
    protected int compare(String  word, String  letter) {
        // Use the sort key to check for prefix:
        String  keyword = MediaStore.Audio.keyFor(word);
        String  keyletter = MediaStore.Audio.keyFor(letter);
        // Check if the word starts with the letter:
        if (keyword.startsWith(keyletter)) {
            return 0;
        }
        // Compare with sort key:
        return keyword.compareTo(keyletter);
    }
}
