/*
 * Asks for a number as authorisation and resumes the pending API request through RequestJanitor.
 * Entering a number re-sends the last request with paramName set to that number. Dismissing
 * without entering one re-enables button presses and completes the last stored ApiCall instead.
 * callOnDismiss is cleared when state is saved and set again in onResume, so a dismiss that
 * follows a state save does nothing extra.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.MyApplication;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.ApiCall;
import co.uk.ralvavex.swooshapp.ui.DialogNumberAction;

public class DialogAskAuth extends DialogNumberAction {

    public String paramName;

    private boolean callOnDismiss = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // paramName is a plain field, so it is restored here after the fragment is recreated.
            paramName = savedInstanceState.getString("paramName", "");
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void executeCommand() {
        RequestJanitor.getInstance().recallLastApiRequest((AppCompatActivity) getActivity(), paramName, enteredNumber.getText().toString());
        // Cleared before dismissing, so onDismiss does not also complete the call that was just
        // re-sent.
        callOnDismiss = false;
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callOnDismiss && getActivity() != null) {
            ((MyApplication)getActivity().getApplication()).disableButtonPress = false;
            SQLiteDAO dao = new SQLiteDAO(getContext());
            // Takes the most recent row from the DAO; when no call is stored, nothing is
            // completed.
            ApiCall call = dao.getLastApiCall();
            dao.close();

            if(call != null) {
                RequestJanitor.getInstance().completeApiCall(
                        (AppCompatActivity) getActivity(), call.getApiId());
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("paramName", paramName);
        callOnDismiss = false;
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        callOnDismiss = true;
    }

}
