/*
 * Downloads are applied to the local SQLite store one update type at a time. Each listener is
 * bound to an update type string and an activity. On success it checks that the type and the
 * response's runtime class agree, deletes the matching tables and inserts the server's rows, so
 * each sync replaces the local data and never merges into it. Keyboard defaults and settings also
 * write derived values, into options and into the system screen-off timeout. A failure only shows
 * a toast.
 */
package co.uk.ralvavex.swooshapp.api;

import android.provider.Settings;
import android.widget.Toast;

import co.uk.ralvavex.swooshapp.InsideBaseActivity;
import co.uk.ralvavex.swooshapp.api.response.BaseResponse;
import co.uk.ralvavex.swooshapp.api.response.KeyboardDefaultResponse;
import co.uk.ralvavex.swooshapp.api.response.KeyboardResponse;
import co.uk.ralvavex.swooshapp.api.response.KeyboardTabResponse;
import co.uk.ralvavex.swooshapp.api.response.ProductResponse;
import co.uk.ralvavex.swooshapp.api.response.SettingResponse;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.Keyboard;
import co.uk.ralvavex.swooshapp.model.KeyboardTab;
import co.uk.ralvavex.swooshapp.model.Setting;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Class to update our internal databases after a sync
 */
public class SyncListener implements RequestListener<BaseResponse> {

    /**
     * Serves as the context for the DAO, the toast and the content resolver, and holds the
     * updatesToRun counter that each successful response lowers.
     */
    private InsideBaseActivity activity;
    /**
     * Must be one of the five strings matched in onRequestSuccess. Any other value, or a response
     * of the wrong class, leaves every table untouched but still closes the DAO and lowers the
     * counter.
     */
    private String updateType;

    public SyncListener(String updateType, InsideBaseActivity activity) {
        this.activity = activity;
        this.updateType = updateType;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        Toast.makeText(activity, "Error during request: " + spiceException.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestSuccess(BaseResponse response) {
        // A null response returns before the DAO is opened and before updatesToRun is lowered.
        if (response == null) {
            return;
        }

        SQLiteDAO dao = new SQLiteDAO(activity);

        if ("keyboards".equals(updateType) && response instanceof KeyboardResponse) {
            KeyboardResponse keyboardResponse = (KeyboardResponse)response;
            // Keys are cleared together with keyboards before the new keyboards are inserted.
            dao.deleteKeyboards();
            dao.deleteKeys();
            for (Keyboard keyboard : keyboardResponse.getKeyboards()) {
                dao.addKeyboard(keyboard);
            }
        } else if ("products".equals(updateType) && response instanceof ProductResponse) {
            ProductResponse pr = (ProductResponse)response;
            dao.deleteProducts();
            dao.addProducts(pr.getProducts());
        } else if ("keyboardTabs".equals(updateType) && response instanceof KeyboardTabResponse) {
            KeyboardTabResponse ktr = (KeyboardTabResponse)response;
            dao.deleteKeyboardTabs();
            for (KeyboardTab ktab : ktr.getKeyboardTabs()) {
                dao.addKeyboardTab(ktab);
            }
        } else if ("keyboardDefaults".equals(updateType) && response instanceof KeyboardDefaultResponse) {
            KeyboardDefaultResponse kdr = (KeyboardDefaultResponse)response;
            dao.deleteKeyboardDefaults();
            dao.addKeyboardDefaults(kdr.getKeyboardDefaults());

            // Sizing is optional. When present, each of its four numbers is turned into a string
            // with +"" (a height of 48 is stored as "48") and saved under a fixed option name
            // tagged "system".
            if (kdr.getKeyboardSizing() != null) {

                dao.addOption("poFuncHeight", kdr.getKeyboardSizing().getPoFuncHeight()+"", "system");
                dao.addOption("poSellHeight", kdr.getKeyboardSizing().getPoSellHeight()+"", "system");
                dao.addOption("lsFuncHeight", kdr.getKeyboardSizing().getLsFuncHeight()+"", "system");
                dao.addOption("lsSellWidth", kdr.getKeyboardSizing().getLsSellWidth()+"", "system");
            }

        } else if ("settings".equals(updateType) && response instanceof SettingResponse) {
            SettingResponse sr = (SettingResponse)response;
            dao.deleteSettings();
            dao.addSettings(sr.getSettings());

            // Apply the device sleep timeout sent by the server
            for (Setting s : sr.getSettings()) {
                // Only a positive MPOSSLEEPTIMEOUT is applied, and its value is passed unchanged
                // as Android's screen-off timeout, which is in milliseconds. For example, "60000"
                // sets one minute, while "0" or "-1" leaves the device setting as it is.
                if (s.getName().equals("MPOSSLEEPTIMEOUT") && Integer.parseInt(s.getValue()) > 0) {
                    Settings.System.putInt(activity.getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT, Integer.parseInt(s.getValue()));
                }
            }
        }


        dao.close();
        // Lowered once per non-null success, including the case where the type and the class did
        // not match.
        activity.updatesToRun -= 1;
    }
}
