/*
 * Asks for a registration code in a text dialog and, on the register button, passes the entered
 * text to a RegistrationCodeListener. The listener comes from newInstance or, on attach, from the
 * host context, which must implement the interface. A non-empty code is kept in the saved state
 * and put back in the field on recreation. The soft keyboard is hidden whenever the dialog closes.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.uk.ralvavex.swooshapp.R;

public class DialogRequestRegistrationCode extends DialogFragment {

    protected EditText tvCode;
    private RegistrationCodeListener listener;

    public static DialogRequestRegistrationCode newInstance(RegistrationCodeListener listener) {
        DialogRequestRegistrationCode f = new DialogRequestRegistrationCode();
        f.setListener(listener);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View layout = inflater.inflate(R.layout.dialog_register_code, null);
        tvCode = (EditText) layout.findViewById(R.id.registration_code);

        if (savedInstanceState != null) {
            // A missing key gives "", which leaves the field as inflated.
            String registrationCode = savedInstanceState.getString("code", "");
            if (!TextUtils.isEmpty(registrationCode)) tvCode.setText(registrationCode);
        }

        builder.setView(layout);

        builder.setTitle(getString(R.string.settings_registration_code));
        builder.setPositiveButton(getString(R.string.settings_register_device), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The text is passed exactly as entered, even when empty and untrimmed.
                listener.onRegistrationCodeEnter(tvCode.getText().toString());
                dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the activity window's token. HIDE_NOT_ALWAYS leaves the keyboard up if it was
            // forced open.
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // An empty field saves nothing, so recreation falls back to the "" default read in
        // onCreateDialog.
        if (!"".equals(tvCode.getText().toString()))
            savedInstanceState.putString("code", tvCode.getText().toString());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any listener given to newInstance. A host not implementing the interface fails
        // here with ClassCastException.
        setListener((RegistrationCodeListener) context);
    }

    public void setListener(RegistrationCodeListener l) {
        listener = l;
    }

    public interface RegistrationCodeListener {
        void onRegistrationCodeEnter(String registrationCode);
    }

}
