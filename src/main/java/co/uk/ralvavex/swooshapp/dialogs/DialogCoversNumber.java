/*
 * Number dialog for the covers count that accepts 0 to 999 and sends it as a "covers" till-roll
 * status request. Values outside that range show an error and keep the dialog open.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.api.TillRollStatusRequest;
import co.uk.ralvavex.swooshapp.ui.DialogNumberAction;

import java.util.HashMap;

public class DialogCoversNumber extends DialogNumberAction {

    @Override
    public void executeCommand() {

        // The accepted range is inclusive at both ends: 999 and 0 pass, while 1000 or -1 go to the
        // error branch.
        if (!(Integer.parseInt(enteredNumber.getText().toString()) > 999 || Integer.parseInt(enteredNumber.getText().toString()) < 0)) {

            HashMap<String, Object> params = new HashMap<>();
            // The value is sent as the typed text, not as the parsed integer.
            params.put("covers", enteredNumber.getText().toString());

            TillRollStatusRequest apiReq = new TillRollStatusRequest(params, "covers", getContext());
            apiReq.storeApiCall();

            RequestJanitor.getInstance().executeRequest((AppCompatActivity) getActivity());

            dismissAllowingStateLoss();
        } else {
            // The dialog is not dismissed here, so the user can correct the value.
            enteredNumber.setError("Value should be between 0 and 999");
        }

    }
}
