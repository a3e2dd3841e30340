/*
 * Asks for free text and returns it to the pending API request through
 * RequestJanitor.recallLastApiRequest. OK sends paramName with the entered text and buttonValue
 * "true". Every other way out (Cancel, back, tapping outside) goes through onDismiss, which sends
 * an empty value with buttonValue "false". onDismiss also re-enables button presses on both paths,
 * except when callOnDismiss has been cleared by a state save.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.MyApplication;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.ui.DialogTextAction;

import java.util.HashMap;

public class DialogAskDescription extends DialogTextAction {

    public String paramName;
    public String title;
    /**
     * Cleared once OK has sent the entered text, so onDismiss does not send the empty default
     * afterwards.
     */
    private boolean recallWithDefaultValue = true;
    private boolean callOnDismiss = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            paramName = savedInstanceState.getString("paramName", "");
            title = savedInstanceState.getString("title", "");
        }

        // Called before super.onCreateDialog so the setting is in place when the base class builds
        // the dialog.
        setAllowEmptyString(true);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public String setDialogTitle() {
        return title;
    }

    @Override
    public void doPositiveClick() {
        String name = TextUtils.isEmpty(message.getText().toString())? "":message.getText().toString();
        HashMap<String, Object> hashMap = new HashMap<>();
        // The value may be an empty string; it is still sent, with buttonValue "true", so the
        // receiver can tell this from a cancel.
        hashMap.put(paramName, name);
        hashMap.put("buttonValue", "true");
        RequestJanitor.getInstance().recallLastApiRequest((AppCompatActivity) getActivity(), hashMap);
        recallWithDefaultValue = false;
        dismissAllowingStateLoss();

    }

    @Override
    public void doNegativeClick() {
        // Sends nothing here; onDismiss sends the empty value with buttonValue "false".
        dismissAllowingStateLoss();

    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        // A positive click also passes this check, so button presses are re-enabled for every
        // dismiss, while the default value is sent only when OK was not used.
        if (callOnDismiss && getActivity() != null) {
            ((MyApplication)getActivity().getApplication()).disableButtonPress = false;
            if (recallWithDefaultValue) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put(paramName, "");
                hashMap.put("buttonValue", "false");
                RequestJanitor.getInstance().recallLastApiRequest((AppCompatActivity) getActivity(), hashMap);
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("paramName", paramName);
        savedInstanceState.putString("title", title);
        // Stops a dismiss that follows state saving from re-enabling buttons or sending the
        // default; onResume sets the flag again.
        callOnDismiss = false;
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        callOnDismiss = true;
    }

}
