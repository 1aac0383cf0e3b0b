/*
 * Delivers delayed messages to EqualizerFragment through a weak reference; message 4 hides the
 * level text.
 */
package com.pelrolix.music.ui;

import android.os.Message;

import com.pelrolix.music.utils.WeakHandler;

class FragmentHandler extends WeakHandler<EqualizerFragment> {
    public  FragmentHandler(EqualizerFragment owner) {
        super(owner);
    }

    @Override
    public void handleMessage(Message msg) {

        // A null here means the fragment is no longer reachable, so the message is dropped.
        EqualizerFragment fragment = get();
        if (fragment != null) {

            switch (msg.what){
                // Hide the level overlay
                case 4:

                    fragment.hideLevel();
                    break;
            }
        }
    }
}
