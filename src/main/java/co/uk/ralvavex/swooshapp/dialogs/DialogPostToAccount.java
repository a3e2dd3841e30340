/*
 * Confirms posting to an account and, on yes, queues a "post_to_account" NextActionRequest with
 * the accountId and buttonValue "true". It then has RequestJanitor run the request against the
 * host activity. The caller sets the account id, which is kept across recreation via the saved
 * state and restored as 0 when absent.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.api.NextActionRequest;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.ui.DialogConfirmation;

import java.util.HashMap;

public class DialogPostToAccount extends DialogConfirmation {

    public int accountId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            accountId = savedInstanceState.getInt("accountId", 0);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void doPositiveClick() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("accountId", accountId);
        params.put("buttonValue", "true");

        new NextActionRequest(getContext(), params, "post_to_account").storeApiCall();
        RequestJanitor.getInstance().executeRequest((AppCompatActivity) getActivity());

        // The dialog closes right after queuing, without waiting for the request.
        dismissAllowingStateLoss();
    }

    @Override
    public void doNegativeClick() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("accountId", accountId);

        super.onSaveInstanceState(savedInstanceState);
    }
}
