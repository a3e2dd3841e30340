/*
 * Reacts to a connection test, with callType choosing the reaction. For "splash", a failure shows
 * the error on the SplashActivity, and a success chains an InfoStatusRequest through the splash
 * activity's content manager with a SplashInfoRequestListener. For "deregister", both outcomes
 * dismiss the settings dialog and open the deregister dialog with true for success or false for
 * failure. Any other call type, including the default empty one, shows a toast.
 */
package co.uk.ralvavex.swooshapp.api;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.SettingsActivity;
import co.uk.ralvavex.swooshapp.SplashActivity;
import co.uk.ralvavex.swooshapp.model.HttpStatus;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class HttpStatusRequestListener implements RequestListener<HttpStatus> {

    private AppCompatActivity activity;
    /**
     * Empty by default, so the one-argument constructor always takes the toast branches.
     */
    private String callType = "";

    public HttpStatusRequestListener(AppCompatActivity activity) {

        this.activity = activity;

    }

    public HttpStatusRequestListener(AppCompatActivity activity, String callType) {

        this.activity = activity;
        this.callType = callType;

    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {

        // Calling equals on the literal tolerates a null callType. The casts below assume the
        // matching activity type and throw ClassCastException otherwise.
        if("splash".equals(callType)) {

            ((SplashActivity) activity).setSplashMessage(MyHelper.getErrorMessage(spiceException, "There were some problems while trying to connect to server."));

        } else if("deregister".equals(callType)) {

            ((SettingsActivity) activity).dialog.dismiss();
            ((SettingsActivity) activity).displayDeregisterDialog(false);

        } else {

            // Toast only; no retry is started here.
            Toast.makeText(activity, "There were some problems while tying to connect to server.", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onRequestSuccess(final HttpStatus httpStatus) {

        if("splash".equals(callType)) {

            // Unlike the failure path, success checks the activity type, so a "splash" call from
            // another activity does nothing.
            if (activity instanceof SplashActivity) {

                // Built with the application context, and its listener receives the activity that
                // gets the follow-up result.
                InfoStatusRequest httpRequest = new InfoStatusRequest(activity.getApplicationContext());

                ((SplashActivity)activity).contentManager
                        .execute(httpRequest, new SplashInfoRequestListener(activity));

            }

        } else if("deregister".equals(callType)) {

            ((SettingsActivity) activity).dialog.dismiss();
            ((SettingsActivity) activity).displayDeregisterDialog(true);

        } else {

            // Confirms the test to the user; the returned HttpStatus is not read.
            Toast.makeText(activity, "Connection successful", Toast.LENGTH_SHORT).show();

        }

    }

}
