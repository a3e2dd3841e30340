/*
 * Asks the user to type the current till number before de-registering the device, with extra
 * wording when the network seems to be down. Confirming hides the keyboard and passes the typed
 * text and the connectivity flag to the host SettingsActivity, then dismisses. The host must be a
 * SettingsActivity for the cast to succeed. The typed number and the connectivity flag are saved
 * in the bundle so a recreated dialog shows the same state.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.uk.ralvavex.swooshapp.R;
import co.uk.ralvavex.swooshapp.SettingsActivity;

public class DialogDeregisterConfirmation extends DialogFragment {

    protected TextView tvMessage;
    protected EditText tillNumber;
    /**
     * Set by the caller before showing; it picks the message text and is passed on to
     * deregisterDevice.
     */
    public boolean hasConnectivity;


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The views are looked up before the saved state is applied, because the restored number
        // is written into tillNumber.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_deregister, null);

        tillNumber = (EditText) layout.findViewById(R.id.till_number);
        tvMessage = layout.findViewById(R.id.message);

        if (savedInstanceState != null) {

            // 0 means nothing was saved, so the field is left empty; saved text such as "007"
            // comes back as "7", because it was stored as an int.
            int numberFromSavedState = savedInstanceState.getInt("tillNumber", 0);

            if (numberFromSavedState > 0) {
                tillNumber.setText(numberFromSavedState + "");
            }

            // If the flag is missing after recreation, it falls back to false, which gives the
            // network-down message.
            hasConnectivity = savedInstanceState.getBoolean("hasConnectivity", false);
        }

        // Only the message text depends on connectivity; the buttons and the required input are
        // the same in both cases.
        if (hasConnectivity) {
            tvMessage.setText("You should not normally need to de-register. \nPlease enter the current till number to confirm:");
        } else {
            tvMessage.setText("You should not normally need to de-register. \nAlso, please notice that the network appears to be down. \nPlease enter the current till number to confirm:");
        }

        builder.setView(layout);
        builder.setTitle("Please confirm action");

        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //hide keyboard
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the activity is called, while tillNumber still has
                // a window token.
                inputManager.hideSoftInputFromWindow(tillNumber.getWindowToken(), 0);

                ((SettingsActivity) getActivity()).deregisterDevice(tillNumber.getText().toString(), hasConnectivity);

                // Dismissal runs after deregisterDevice has been called.
                DialogDeregisterConfirmation.this.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only closes; onDismiss still hides any open keyboard.
                DialogDeregisterConfirmation.this.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also covers dismissals that skip the button handlers; the focused view is the one used
        // to hide the keyboard.
        super.onDismiss(dialog);

        //hide keyboard if visible
        if (getActivity() != null) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //save entered number if present
        if (!"".equals(tillNumber.getText().toString())) {
            outState.putInt("tillNumber", Integer.parseInt(tillNumber.getText().toString()));
        }

        // Always saved, so the message chosen at creation survives recreation.
        outState.putBoolean("hasConnectivity", hasConnectivity);

        super.onSaveInstanceState(outState);
    }
}
