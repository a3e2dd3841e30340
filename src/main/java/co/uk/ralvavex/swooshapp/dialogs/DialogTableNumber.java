/*
 * Checks a table number typed into the number dialog against a configured range. If it passes, it
 * builds a TillRollStatusRequest carrying that number, calls storeApiCall on it, has
 * RequestJanitor execute requests and closes the dialog.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.api.TillRollStatusRequest;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.ui.DialogNumberAction;

import java.util.HashMap;

public class DialogTableNumber extends DialogNumberAction {

    @Override
    public void executeCommand() {
        int minTableNo,
                maxTableNo;

        SQLiteDAO dao = new SQLiteDAO(getContext());

        // MINTABLENO and MAXTABLENO come from the local settings store; any value Integer.parseInt
        // rejects, null included, falls back to 1 and 999.
        try {
            minTableNo = Integer.parseInt(dao.getSettingValue("MINTABLENO"));
        } catch (NumberFormatException e) {
            minTableNo = 1;
        }

        try {
            maxTableNo = Integer.parseInt(dao.getSettingValue("MAXTABLENO"));
        } catch (NumberFormatException e) {
            maxTableNo = 999;
        }

        dao.close();

        // Zero skips the range check and is always accepted; any other entry must lie within
        // min..max inclusive. With the fallback bounds, 1200 sets the error and the dialog stays
        // open, while 0 or 45 goes through.
        if (Integer.parseInt(this.enteredNumber.getText().toString()) != 0
                && (Integer.parseInt(this.enteredNumber.getText().toString()) > maxTableNo
                || Integer.parseInt(this.enteredNumber.getText().toString()) < minTableNo)) {
            this.enteredNumber.setError("Value should be between "+minTableNo+" and "+maxTableNo);
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("tableNo", enteredNumber.getText().toString());
            TillRollStatusRequest request = new TillRollStatusRequest(params, "tblno", getContext());
            request.storeApiCall();

            // execute all stored requests
            RequestJanitor.getInstance().executeRequest((AppCompatActivity) getActivity());

            this.dismissAllowingStateLoss();
        }
    }

}
