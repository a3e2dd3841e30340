/*
 * Takes a tab number from a numeric-entry dialog and, when hosted by TabsActivity, sends a
 * "new_tab" request with tabNew set and the tabTransfer flag. That flag survives recreation
 * through the saved state.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import co.uk.ralvavex.swooshapp.TabsActivity;
import co.uk.ralvavex.swooshapp.ui.DialogNumberAction;

import java.util.HashMap;

public class DialogNewNumericTab extends DialogNumberAction {

    public boolean tabTransfer = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            tabTransfer = savedInstanceState.getBoolean("tabTransfer", false);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void executeCommand() {
        HashMap<String, Object> params = new HashMap<>();
        // The number is sent as the raw entered text, not parsed.
        params.put("tabNo", enteredNumber.getText().toString());
        params.put("tabNew", true);
        params.put("tabTransfer", tabTransfer);
        // On any other host nothing is sent, but the dialog still closes below.
        if (getActivity() instanceof TabsActivity) {
            ((TabsActivity) getActivity()).callApiMethod(params, "new_tab");
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("tabTransfer", tabTransfer);

        super.onSaveInstanceState(savedInstanceState);
    }
}
