/*
 * Runs tag editor UI actions posted as messages: 0 toggles the list mode and 1 shows the key
 * picker. Other codes are ignored.
 */
package com.pelrolix.music.ui;

import android.os.Handler;
import android.os.Message;

class TagEditorHandler extends Handler {
    final AudioTagEditorActivity activity;

    TagEditorHandler(AudioTagEditorActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            default:
                break;

            // Toggle between the two list modes
            case 0:
                // Mode 2 becomes 1, and any other value, including 1, becomes 2. The adapter then
                // redraws in the new mode.
                if (activity.listMode == 2)
                    activity.listMode = 1;
                else
                    activity.listMode = 2;
                activity.adapter.notifyDataSetChanged();
                break;

            case 1:
                activity.keyPicker.show();
                break;
        }
    }
}
