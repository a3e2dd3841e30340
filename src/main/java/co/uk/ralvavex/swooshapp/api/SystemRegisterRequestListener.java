/*
 * Completes a registration for SettingsActivity. It dismisses the dialog on both paths, and on
 * failure reports the error through MyHelper. On a non-null success it saves the server's deviceId
 * and the requested till number as options, sets last_change_id back to "0", closes the DAO, and
 * only then updates the activity's current till number.
 */
package co.uk.ralvavex.swooshapp.api;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.SettingsActivity;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.SystemRegister;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class SystemRegisterRequestListener implements RequestListener<SystemRegister> {

    private SettingsActivity activity;
    /**
     * The till the user asked for. The stored till number comes from here, not from the server's
     * reply.
     */
    private int tillNumber;

    public SystemRegisterRequestListener(AppCompatActivity activity, int tillNumber) {
        this.activity = (SettingsActivity)activity;
        this.tillNumber = tillNumber;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {

        this.activity.dialog.dismiss();
        MyHelper.manageErrorResponse(this.activity, spiceException, "There were some problems while trying to " +
                "register the device.");
    }

    @Override
    public void onRequestSuccess(SystemRegister systemRegister) {

        // The dialog is dismissed before the null check, so a null reply does not leave it open. A
        // null reply returns without changing any stored option or the activity's till.
        this.activity.dialog.dismiss();

        if (systemRegister == null) {
            return;
        }

        SQLiteDAO dao = new SQLiteDAO(this.activity);

        dao.addOption("deviceId", systemRegister.getDeviceId(), "system");
        dao.addOption("tillNumber", String.valueOf(this.tillNumber), "system");
        // The same till number is also stored under a second name tagged "permanent", alongside
        // the "system" entry above.
        dao.addOption("lastKnownTillAssignment", String.valueOf(this.tillNumber), "permanent");

        // When we register we start getting the updates from 0
        dao.addOption("last_change_id", "0", "system");
        dao.close();

        // Called after the DAO is closed, so every option is already written when the activity
        // learns of the new till.
        this.activity.setCurrentMposTillNumber(this.tillNumber);
    }
}
