/*
 * Sends the entered number as "elevateCode" in a stored "elevate" NextActionRequest, has
 * RequestJanitor execute it and dismisses, with no range check on the value.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.api.NextActionRequest;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.ui.DialogNumberAction;

import java.util.HashMap;

public class DialogElevateUser extends DialogNumberAction {

    @Override
    public void executeCommand() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("elevateCode", this.enteredNumber.getText().toString());

        NextActionRequest apiReq = new NextActionRequest(getContext(), params, "elevate");
        // Stored before executeRequest, which is given only the activity.
        apiReq.storeApiCall();

        RequestJanitor.getInstance().executeRequest((AppCompatActivity) getActivity());

        dismissAllowingStateLoss();
    }
}
