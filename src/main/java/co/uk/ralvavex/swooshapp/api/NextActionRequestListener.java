/*
 * Handles the reply to a NextActionRequest. onRequestSuccess stores the response and runs its next
 * action with this listener; afterExecution then applies the response to the screen. It saves any
 * key states and reapplies them to the key fragments, refreshes the till roll and updates the
 * signed-on server. Last, it acts on the caller tag: steering closes the activity, and elevate
 * replays the last pressed key once the returned server passes an access check. Failures go to
 * MyHelper.manageErrorResponse with a generic message.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.ButtonAction;
import co.uk.ralvavex.swooshapp.FragmentTillRoll;
import co.uk.ralvavex.swooshapp.InsideBaseActivity;
import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.R;
import co.uk.ralvavex.swooshapp.api.response.NextActionResponse;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.Key;
import co.uk.ralvavex.swooshapp.model.KeyState;
import co.uk.ralvavex.swooshapp.model.NextAction;
import co.uk.ralvavex.swooshapp.ui.TillButton;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;

public class NextActionRequestListener  extends BaseRequestListener implements
        RequestListener<NextActionResponse> {

    /**
     * Set by onRequestSuccess; afterExecution does nothing while it is still null.
     */
    private NextActionResponse response;
    /**
     * A tag chosen by whoever issued the request; only "steering" and "elevate" change what
     * afterExecution does.
     */
    private String caller = "";

    /**
     * With an empty caller and call id 0, afterExecution never closes the activity or replays a
     * key.
     */
    public NextActionRequestListener(AppCompatActivity activity) {
        this.activity = activity;
        caller = "";
        apiCallId=0;
    }

    public NextActionRequestListener(AppCompatActivity activity, String caller, int apiCallId) {
        this.activity = activity;
        this.caller = caller;
        this.apiCallId = apiCallId;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        MyHelper.manageErrorResponse(activity, e, this, "There were some problems while trying to execute the request.");
    }

    @Override
    public void onRequestSuccess(NextActionResponse response) {

        // A null reply is ignored: no next action runs and the stored response keeps its earlier
        // value.
        if (response == null)
            return;

        this.response = response;

        NextAction nextAction = response.getNextAction();

        // A missing next action is replaced by NextAction(Code.DEFAULT) so execute still runs on this
        // listener.
        if (nextAction == null){
            nextAction = new NextAction(NextAction.Code.DEFAULT);
        }

        nextAction.execute(activity, this);

    }

    @Override
    public void afterExecution() {
        // The base class's handling runs first, before anything from the response is applied.
        super.afterExecution();

        if(response == null)
            return;

        ArrayList<KeyState> keyStates = response.getKeyStates();

        // Key states are saved to the database first, then applied to whichever of the selling and
        // function key fragments is present. A null or empty list skips both steps.
        if(keyStates!=null && keyStates.size()>0) {
            SQLiteDAO dao = new SQLiteDAO(activity);
            dao.addKeyStates(response.getKeyStates());
            dao.close();

            if(activity.getSupportFragmentManager().findFragmentByTag("fragmentSellingKeys") != null){
                MyHelper.applyKeyStates(activity.getSupportFragmentManager().findFragmentByTag("fragmentSellingKeys"));
            }

            if(activity.getSupportFragmentManager().findFragmentByTag("fragmentFunctionKeys") != null){
                MyHelper.applyKeyStates(activity.getSupportFragmentManager().findFragmentByTag("fragmentFunctionKeys"));
            }
        }

        // On every non-null reply, whatever the caller, a present till roll stops its progress bar
        // and redraws from the response's till roll.
        FragmentTillRoll fragmentTillRoll = (FragmentTillRoll)activity.getSupportFragmentManager().findFragmentByTag("fragmentTillRoll");

        if(fragmentTillRoll != null){
            fragmentTillRoll.disableLoadingProgressBar();

            fragmentTillRoll.refreshList(response.getTillRoll());
        }

        // For elevate, server details are stored only after the access check below passes, so a
        // rejected elevation leaves the current server in place.
        if(!"elevate".equals(caller)) {
            if (response.getServer() != null) {
                updateServerDetails();
            }
        }

        // steering closes the activity once the key states, till roll and server have been
        // applied.
        if ("steering".equals(caller)){
            activity.finish();
        } else if("elevate".equals(caller)){

            SQLiteDAO dao = new SQLiteDAO(activity.getApplicationContext());
            // The last pressed key is stored as JSON under last_pressed_key. A parse failure is
            // printed and leaves key null, which leads to the no_last_key notice.
            String last_key = dao.getOption("last_pressed_key");

            dao.close();

            ObjectMapper mapper = new ObjectMapper();

            Key key = null;

            try {
                key = mapper.readValue(last_key, Key.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            if (key == null){
                // The empty click handler means OK only dismisses the dialog.
                builder.setMessage(R.string.no_last_key)
                        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }).setTitle("Please notice");

                AlertDialog alert = builder.create();

                alert.show();

            } else {

                // Only keys with aType 2 are checked. The AND needs a shared bit: aLevel 4 (100)
                // against a server level of 3 (011) gives 0, so auth_failed is shown and the key
                // is not replayed; so does a reply without a server.
                if (key.getaType() == 2 && (response.getServer() == null || (key.getaLevel() & response.getServer().getLevel()) == 0)) {

                    builder.setMessage(R.string.auth_failed)
                            .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).setTitle("Please notice");

                    AlertDialog alert = builder.create();

                    alert.show();

                } else {

                    // The server update that was skipped above for elevate happens here, before
                    // the key is replayed.
                    if (response.getServer() != null) {
                        updateServerDetails();
                    }

                    // The key press is replayed through the normal button handling: a TillButton
                    // that is never added to a layout gets a ButtonAction and performClick is
                    // called. The cast requires the activity to be an InsideBaseActivity.
                    TillButton tillButton = new TillButton(activity.getApplicationContext(), key);
                    ButtonAction buttonAction = new ButtonAction(key, (InsideBaseActivity) activity);
                    tillButton.setOnClickListener(buttonAction);
                    tillButton.performClick();
                }
            }
        }
    }

    /**
     * Pushes response.getServer() to three places: the activity when it is an InsideBaseActivity,
     * the till roll's server display, and the server_details option saved as JSON with "session".
     */
    private void updateServerDetails() {
        if(activity instanceof  InsideBaseActivity) {
            ((InsideBaseActivity) activity).setServer(response.getServer());
        }

        FragmentTillRoll fragmentTillRoll = (FragmentTillRoll)activity.getSupportFragmentManager().findFragmentByTag("fragmentTillRoll");

        if(fragmentTillRoll != null){
            fragmentTillRoll.displayServerDetails();
        }

        ObjectMapper objectMapper = new ObjectMapper();

        String serverDetails = null;

        // If serialising fails, the error is logged and nothing is saved, but the activity and the
        // till roll already show the new server.
        try {
            serverDetails = objectMapper.writeValueAsString(response.getServer());

            SQLiteDAO dao = new SQLiteDAO(activity);
            dao.addOption("server_details", serverDetails, "session");
            dao.close();

        } catch (IOException e) {
            Log.e(MyHelper.TAG, "Couldn't save server details");
            e.printStackTrace();
        }
    }
}
