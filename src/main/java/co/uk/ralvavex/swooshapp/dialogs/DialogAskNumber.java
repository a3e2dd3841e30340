/*
 * Number-entry dialog that resumes the last API request with the typed value under paramName and
 * buttonValue "true". Any other dismissal resumes it with "0" and "false" instead. The input can
 * also be filled from a hardware scanner on the F8 key, or from CameraScanActivity on the camera
 * key. Flags guard the dismissal path the same way as in the money dialog, and the key listener is
 * attached on every resume.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.CameraScanActivity;
import co.uk.ralvavex.swooshapp.InsideBaseActivity;
import co.uk.ralvavex.swooshapp.MyApplication;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.scanner.AppScanner;
import co.uk.ralvavex.swooshapp.ui.DialogNumberAction;

import java.util.HashMap;

public class DialogAskNumber extends DialogNumberAction implements DialogInterface.OnKeyListener {

    public String paramName;
    private boolean recallWithDefaultValue = true;
    private boolean callOnDismiss = true;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Set before the base class builds the dialog, so the base sees this value during
        // onCreateDialog.
        allowEmptyParam = true;

        //if not empty (i.e. after a screen rotation)
        if (savedInstanceState != null) {
            paramName = savedInstanceState.getString("paramName", "");
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void executeCommand() {
        //recall last API request
        HashMap<String, Object> params = new HashMap<>();
        params.put(paramName, enteredNumber.getText().toString());
        params.put("buttonValue", "true");

        // requireActivity throws if the fragment is detached, where getActivity would return null.
        RequestJanitor.getInstance().recallLastApiRequest((AppCompatActivity) requireActivity(), params);

        // Prevents onDismiss from sending the "0" / "false" default after a real value has been
        // recalled.
        recallWithDefaultValue = false;
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Both the button-press reset and the default recall need an attached activity.
        if (callOnDismiss && getActivity() != null) {
            ((MyApplication) getActivity().getApplication()).disableButtonPress = false;

            if (recallWithDefaultValue) {
                HashMap<String, Object> params = new HashMap<>();
                // Fallback recall for any dismissal that did not go through executeCommand.
                params.put(paramName, "0");
                params.put("buttonValue", "false");

                RequestJanitor.getInstance().recallLastApiRequest((AppCompatActivity) getActivity(), params);
            }
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is attached here rather than at creation, once the dialog exists, and again
        // on every resume.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(this);
        }

        // Re-enables dismissal effects after a state save cleared them.
        callOnDismiss = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("paramName", paramName);

        //if a screen rotation is happening, don't trigger any api calls
        callOnDismiss = false;

        super.onSaveInstanceState(outState);

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // Only key-down events act, so one press triggers one scan rather than one for down and
        // one for up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_F8) {

                // The scanner delivers its result through a callback that overwrites the input
                // text with the scanned string.
                AppScanner.getInstance().scan(s -> enteredNumber.setText(s));
            }
            if (keyCode == KeyEvent.KEYCODE_CAMERA) {
                Intent intent = new Intent(getActivity(), CameraScanActivity.class);
                // Started from the fragment so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, InsideBaseActivity.CAMERA_SCANNER_REQUEST_CODE);
            }
        }
        // Returning false leaves the key event unconsumed, so normal dialog key handling still
        // runs.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both a successful result and this dialog's request code are needed before the intent
        // data is read.
        if(resultCode == Activity.RESULT_OK && requestCode == InsideBaseActivity.CAMERA_SCANNER_REQUEST_CODE) {
            Bundle bundle = data.getExtras();
            // The input is only overwritten when the result carries a "code" extra.
            if(bundle != null && bundle.containsKey("code")) {
                enteredNumber.setText(bundle.getString("code"));
            }
        }
    }
}
