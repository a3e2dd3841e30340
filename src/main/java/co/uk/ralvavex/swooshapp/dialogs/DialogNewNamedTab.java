/*
 * Collects a tab name in a text-entry dialog and asks the host activity to create a named tab
 * through its "new_tab" API call. The caller sets the title and tabTransfer fields before showing
 * the dialog. Both are written to the saved state and read back before the base dialog is built.
 * The input length limit comes from the MAXNAMEDTABLENGTH setting in the local database.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;

import co.uk.ralvavex.swooshapp.TabSetupActivity;
import co.uk.ralvavex.swooshapp.TabsActivity;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.ui.DialogTextAction;

import java.util.HashMap;

public class DialogNewNamedTab extends DialogTextAction {

    /**
     * Passed through unchanged as the "tabTransfer" parameter of the request.
     */
    public boolean tabTransfer = false;
    public String title;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Restores the values saved in onSaveInstanceState before super builds the dialog
            // with the title; the title falls back to an empty string.
            tabTransfer = savedInstanceState.getBoolean("tabTransfer", false);
            title = savedInstanceState.getString("title", "");
        }
        Dialog createdDialog = super.onCreateDialog(savedInstanceState);

        SQLiteDAO myDB = new SQLiteDAO(getContext());
        String maxLength = myDB.getSettingValue("MAXNAMEDTABLENGTH");
        myDB.close();

        int coercedMaxLength;
        // Example: a setting of "40" gives a 40-character limit, while null, "" or "0" all give
        // 25.
        if (TextUtils.isEmpty(maxLength) || maxLength.equals("0"))
            coercedMaxLength = 25;  // default length when the setting is unset or zero
        else coercedMaxLength = Integer.parseInt(maxLength);
        // LengthFilter truncates typed or pasted text beyond the limit, and setFilters replaces
        // any filters already on the field.
        message.setFilters(new InputFilter[]{new InputFilter.LengthFilter(coercedMaxLength)});

        return createdDialog;
    }

    @Override
    public void doPositiveClick() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tabName", message.getText().toString());
        params.put("tabTransfer", tabTransfer);

        // Only a TabsActivity host adds tabNew=true. A TabSetupActivity gets the same request
        // without it, and any other host gets no call at all.
        if (getActivity() instanceof TabsActivity) {
            params.put("tabNew", true);
            ((TabsActivity) getActivity()).callApiMethod(params, "new_tab");
        } else if (getActivity() instanceof TabSetupActivity) {
            ((TabSetupActivity) getActivity()).callApiMethod(params, "new_tab");
        }
    }

    @Override
    public String setDialogTitle() {
        return title;
    }

    @Override
    public void doNegativeClick() {
        // dismissAllowingStateLoss lets the dialog close even after the host's state has been
        // saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("tabTransfer", tabTransfer);
        savedInstanceState.putString("title", title);

        super.onSaveInstanceState(savedInstanceState);
    }
}
