/*
 * Subclasses set message before the dialog is shown, since onCreateDialog reads it to build the
 * AlertDialog, and they implement the two handlers that the OK and Cancel buttons run. The
 * "message" key written on save must match the key read on recreation.
 */
package co.uk.ralvavex.swooshapp.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.uk.ralvavex.swooshapp.R;

/**
 * Confirmation alert dialog: shows message with OK and Cancel, which call doPositiveClick and
 * doNegativeClick. The message survives recreation through the saved instance state.
 */
public abstract class DialogConfirmation extends DialogFragment {

    public String message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state exists only after recreation, so on first creation the caller's message
        // stays. A missing or null saved value becomes an empty string.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message", "");
        }

        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        doPositiveClick();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        doNegativeClick();
                    }
                })
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored so that recreation, such as on rotation, does not lose text that was set only on
        // this instance.
        savedInstanceState.putString("message", message);
        super.onSaveInstanceState(savedInstanceState);
    }

    public abstract void doPositiveClick();

    public abstract void doNegativeClick();
}
