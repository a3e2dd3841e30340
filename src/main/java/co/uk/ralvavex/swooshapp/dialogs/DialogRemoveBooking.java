/*
 * Confirms detaching a booking and, on yes, queues a "detach_booking" TillRollStatusRequest with
 * the booking id and buttonValue "true". RequestJanitor then runs it on the host activity before
 * the dialog closes. The caller sets the booking id in a public field, which is kept through the
 * saved state and read back as 0 when absent.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.api.TillRollStatusRequest;
import co.uk.ralvavex.swooshapp.ui.DialogConfirmation;

import java.util.HashMap;

public class DialogRemoveBooking extends DialogConfirmation {

    public int bookingId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bookingId = savedInstanceState.getInt("bookingId", 0);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void doPositiveClick() {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bookingId", bookingId);
        params.put("buttonValue", "true");

        new TillRollStatusRequest(params, "detach_booking", getContext()).storeApiCall();
        RequestJanitor.getInstance().executeRequest((AppCompatActivity) getActivity());

        dismissAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Writing after super still reaches the same bundle, since it is filled before this method
        // returns.
        savedInstanceState.putInt("bookingId", bookingId);
    }

    @Override
    public void doNegativeClick() {
        dismissAllowingStateLoss();
    }
}
