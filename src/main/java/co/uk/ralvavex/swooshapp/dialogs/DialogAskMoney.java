/*
 * Money-entry dialog that resumes the last API request with the amount entered under paramName and
 * buttonValue "true". Any other dismissal resumes it with "0" and buttonValue "false" instead.
 * Either way, button presses are re-enabled on the application object. Two flags keep these paths
 * apart: one stops the default recall after a confirmed amount, and one suppresses every dismissal
 * effect while state is being saved.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.MyApplication;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.ui.DialogMoneyAction;

import java.util.HashMap;

public class DialogAskMoney extends DialogMoneyAction {

    public String paramName;
    /**
     * Stays true unless executeCommand has already sent the entered amount, so onDismiss knows
     * whether to send the default.
     */
    private boolean recallWithDefaultValue = true;
    private boolean callOnDismiss = true;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        //if not empty (i.e. after a screen rotation)
        if (savedInstanceState != null) {
            // Only paramName is restored here; the base dialog receives the same bundle
            // afterwards.
            paramName = savedInstanceState.getString("paramName", "");
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void executeCommand() {
        //recall last API request
        HashMap<String, Object> params = new HashMap<>();
        // enteredNumber is the base class's input field; its text is sent exactly as typed,
        // without parsing.
        params.put(paramName, enteredNumber.getText().toString());
        params.put("buttonValue", "true");

        RequestJanitor.getInstance().recallLastApiRequest((AppCompatActivity) getActivity(), params);

        // Cleared before dismissing so onDismiss does not follow up with the "0" / "false" recall.
        recallWithDefaultValue = false;
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // The activity check guards the application cast and the recall when the fragment is
        // already detached.
        if (callOnDismiss && getActivity() != null) {
            ((MyApplication) getActivity().getApplication()).disableButtonPress = false;

            if (recallWithDefaultValue) {
                HashMap<String, Object> params = new HashMap<>();
                // Default sent on cancel or any other dismissal: amount "0" with buttonValue
                // "false", telling the request that no amount was confirmed.
                params.put(paramName, "0");
                params.put("buttonValue", "false");

                RequestJanitor.getInstance().recallLastApiRequest((AppCompatActivity) getActivity(), params);
            }
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("paramName", paramName);

        //if a screen rotation is happening, don't trigger any api calls
        callOnDismiss = false;

        super.onSaveInstanceState(outState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-arms dismissal handling that onSaveInstanceState cleared during a recreation.
        callOnDismiss = true;
    }
}
