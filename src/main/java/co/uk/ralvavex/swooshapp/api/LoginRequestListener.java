/*
 * Moves the app on after a login reply. On both failure and success, LoginActivity's progress
 * dialog is dismissed. On success, the server details are saved as JSON and the next action is
 * run. afterExecution then stores any key states and opens ManagerActivity when the caller is
 * "manager", otherwise TillActivity with the current till roll; both targets receive dbSync set to
 * true.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Intent;
import android.util.Log;

import co.uk.ralvavex.swooshapp.BaseActivity;
import co.uk.ralvavex.swooshapp.LoginActivity;
import co.uk.ralvavex.swooshapp.ManagerActivity;
import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.TillActivity;
import co.uk.ralvavex.swooshapp.api.response.ServerResponse;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.NextAction;
import co.uk.ralvavex.swooshapp.model.Server;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.parceler.Parcels;

public class LoginRequestListener extends BaseRequestListener implements RequestListener<ServerResponse> {

    private ServerResponse response = null;
    /**
     * Picks the target screen in afterExecution; only "manager" opens ManagerActivity.
     */
    private String caller = null;

    public LoginRequestListener(BaseActivity activity, String caller, int apiCallId) {
        this.activity = activity;
        this.caller = caller;
        this.apiCallId = apiCallId;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // Only a LoginActivity has the dialog and form; other BaseActivity callers go straight to
        // the error handler.
        if (this.activity instanceof LoginActivity) {
            ((LoginActivity) this.activity).dialog.dismiss();
            ((LoginActivity) this.activity).clearLoginForm();
        }

        MyHelper.manageErrorResponse(
                this.activity, spiceException,
                this,
                "There were some problems while trying to login."
        );
    }

    @Override
    public void onRequestSuccess(ServerResponse response) {
        if (response == null) {
            return;
        }

        this.response = response;

        NextAction nextAction = response.getNextAction();

        if (this.activity instanceof LoginActivity) {
            ((LoginActivity) this.activity).dialog.dismiss();
        }

        // The form is cleared only when the server sent its own next action; with the DEFAULT
        // fallback its contents stay in place.
        if (nextAction != null) {
            if (this.activity instanceof LoginActivity) {
                ((LoginActivity) this.activity).clearLoginForm();
            }
        } else {
            nextAction = new NextAction(NextAction.Code.DEFAULT);
        }

        Server server = response.getServer();
        SQLiteDAO dao = new SQLiteDAO(this.activity.getApplicationContext());

        // Jackson turns the Server object into a JSON string, saved as the session option
        // server_details. A serialisation error is logged and the login carries on without it.
        try {
            dao.addOption(
                    "server_details",
                    new ObjectMapper().writeValueAsString(server),
                    "session"
            );
        } catch (IOException ioe) {
            Log.e("###", "Couldn't save server details");
            ioe.printStackTrace();
        }

        dao.close();

        // Runs after the server details are saved, so anything the next action starts can already
        // read them.
        nextAction.execute(this.activity, this);
    }


    @Override
    public void afterExecution() {
        super.afterExecution();

        if (response == null) {
            return;
        }

        SQLiteDAO dao = new SQLiteDAO(this.activity.getApplicationContext());

        if (response.getKeyStates() != null && response.getKeyStates().size() > 0) {
            dao.addKeyStates(response.getKeyStates());
        }

        dao.close();

        Intent i;

        // A null or any other caller takes the else branch and opens TillActivity.
        if ("manager".equals(this.caller)) {
            i = new Intent(this.activity, ManagerActivity.class);
            i.putExtra("dbSync", true);
        } else {
            i = new Intent(this.activity, TillActivity.class);
            // The till roll is wrapped with Parceler so it can travel as an Intent extra.
            i.putExtra("currentTillRoll", Parcels.wrap(response.getTillRoll()));
            i.putExtra("dbSync", true);
        }

        this.activity.startActivity(i);
    }
}
