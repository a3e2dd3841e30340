/*
 * Number dialog that sets the quantity of the selected line. It accepts 0 to 999 and sends a "qty"
 * till-roll status request with the line id. Out-of-range values show an error and leave the
 * dialog open. The line id survives recreation through the bundle.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.api.TillRollStatusRequest;
import co.uk.ralvavex.swooshapp.ui.DialogNumberAction;

import java.util.HashMap;

public class DialogItemQuantity extends DialogNumberAction {

    /**
     * Set by the caller before showing; it comes from the bundle after recreation.
     */
    public long selectedLineId;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        //if not empty (i.e. after a screen rotation)
        if (savedInstanceState != null) {
            selectedLineId = savedInstanceState.getLong("selectedLineId", 0);
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void executeCommand() {
        // 0 and 999 are accepted; for example 1000 or -5 go to the error branch.
        if (!(Integer.parseInt(enteredNumber.getText().toString()) > 999 || Integer.parseInt(enteredNumber.getText().toString()) < 0)) {

            HashMap<String, Object> params = new HashMap<>();
            params.put("itemId", selectedLineId);
            // The quantity is sent as the typed text, while the line id is sent as a long.
            params.put("qty", enteredNumber.getText().toString());

            TillRollStatusRequest apiReq = new TillRollStatusRequest(params, "qty", getContext());
            // Stored before executeRequest, which is given only the activity.
            apiReq.storeApiCall();

            RequestJanitor.getInstance().executeRequest((AppCompatActivity) getActivity());

            dismissAllowingStateLoss();
        } else {
            // Shown on the input field, and the dialog stays open so the user can correct the
            // value.
            enteredNumber.setError("Value should be between 0 and 999");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The line id is written before the base class saves its own state.
        outState.putLong("selectedLineId", selectedLineId);

        super.onSaveInstanceState(outState);
    }
}
