/*
 * Finishes a deregistration started from SettingsActivity. Whether the call succeeds or fails, it
 * dismisses the activity's dialog and sets the current till number to 0. On failure it also passes
 * the exception and a message to MyHelper.manageErrorResponse.
 */
package co.uk.ralvavex.swooshapp.api;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.SettingsActivity;
import co.uk.ralvavex.swooshapp.model.SystemRegister;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class SystemDeregisterRequestListener implements RequestListener<SystemRegister> {

    private SettingsActivity activity;

    public SystemDeregisterRequestListener(AppCompatActivity activity) {
        // The cast runs at construction, so passing any activity other than a SettingsActivity
        // throws ClassCastException here, before the request is made.
        this.activity = (SettingsActivity)activity;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {

        this.activity.dialog.dismiss();
        // The local till number is cleared even though the server call failed.
        this.activity.setCurrentMposTillNumber(0);

        MyHelper.manageErrorResponse(this.activity, spiceException, "There were some problems while trying to " +
                "deregister the device.");
    }

    @Override
    public void onRequestSuccess(SystemRegister systemRegister) {

        this.activity.dialog.dismiss();
        this.activity.setCurrentMposTillNumber(0);
    }
}
