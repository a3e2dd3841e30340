/*
 * Text dialog that, when a non-empty message is confirmed, stores a "freemsg" till-roll status
 * request with selectedLineId and the message, then asks RequestJanitor to execute it. An empty
 * message sends nothing. Cancel dismisses. The selected line id survives recreation through the
 * bundle.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.api.TillRollStatusRequest;
import co.uk.ralvavex.swooshapp.ui.DialogTextAction;

import java.util.HashMap;

public class DialogFreeMessage extends DialogTextAction {

    /**
     * Id of the line the message applies to, set by the caller and restored after recreation.
     */
    public long selectedLineId;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        //if not empty (i.e. after a screen rotation)
        if (savedInstanceState != null) {
            // Missing key falls back to 0.
            selectedLineId = savedInstanceState.getLong("selectedLineId", 0);
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void doPositiveClick() {
        // Empty text skips the request entirely.
        if (!TextUtils.isEmpty(this.message.getText().toString())) {

            HashMap<String, Object> params = new HashMap<>();
            // The id goes in as a long, while the message goes in as raw text.
            params.put("itemId", this.selectedLineId);
            params.put("message", this.message.getText().toString());

            TillRollStatusRequest apiReq = new TillRollStatusRequest(params, "freemsg", getContext());
            // Stored first; executeRequest works from the stored call.
            apiReq.storeApiCall();

            RequestJanitor.getInstance().executeRequest((AppCompatActivity) getActivity());
        }
    }

    @Override
    public void doNegativeClick() {
        dismissAllowingStateLoss();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved before the base class saves its own state.
        outState.putLong("selectedLineId", selectedLineId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public String setDialogTitle() {
        // Supplies this fixed string for the DialogTextAction title hook.
        return "Insert Message";
    }
}
