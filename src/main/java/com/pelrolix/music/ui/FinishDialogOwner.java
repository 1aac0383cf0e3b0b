package com.pelrolix.music.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelrolix.music.R;

/**
 * The dialog of a HostFragment (its parent) whose list cannot be loaded; its button closes the
 * screen.
 */
public class FinishDialogOwner extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.list_cannot_load)
                .setPositiveButton(android.R.string.ok, new FinishOnClickListener(this, (HostFragment) getParentFragment()))
                .create();
    }
}
