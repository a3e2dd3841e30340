/*
 * Confirmation dialog that, on confirm, stores a "charge_event" NextActionRequest for bookingId
 * with buttonValue "true". It then asks RequestJanitor to execute the request and dismisses.
 * Declining just dismisses, with no request. The booking id is kept across recreation through the
 * saved-state bundle.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.api.NextActionRequest;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.ui.DialogConfirmation;

import java.util.HashMap;

public class DialogChargeToEvent extends DialogConfirmation {

    /**
     * Assigned by the caller before showing; restored from the bundle after recreation.
     */
    public int bookingId;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        //if not empty (i.e. after a screen rotation)
        if (savedInstanceState != null) {
            // If the key is missing the id falls back to 0.
            bookingId = savedInstanceState.getInt("bookingId", 0);
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void doPositiveClick() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("bookingId", bookingId);
        params.put("buttonValue", "true");

        NextActionRequest apiReq = new NextActionRequest(getContext(), params, "charge_event");
        // The call is stored before executeRequest runs, so the order of these two steps must stay
        // as it is.
        apiReq.storeApiCall();

        // Only the activity is passed; the parameters reach RequestJanitor through the call stored
        // just above.
        RequestJanitor.getInstance().executeRequest((AppCompatActivity) getActivity());

        dismissAllowingStateLoss();
    }

    @Override
    public void doNegativeClick() {
        // Declining sends nothing.
        dismissAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("bookingId", bookingId);

        super.onSaveInstanceState(outState);

    }

}
