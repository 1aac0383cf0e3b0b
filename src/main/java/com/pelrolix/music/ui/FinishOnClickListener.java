/*
 * Dialog button handler that finishes the activity hosting the given fragment, whichever dialog
 * button it is attached to.
 */
package com.pelrolix.music.ui;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final FinishDialogOwner owner;
    final HostFragment fragment;

    FinishOnClickListener(FinishDialogOwner owner, HostFragment fragment) {
        this.owner = owner;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().finish();
    }
}
