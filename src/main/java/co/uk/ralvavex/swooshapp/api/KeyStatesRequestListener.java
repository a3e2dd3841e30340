/*
 * Handles the key state reply: a non-null response is kept and its next action run, using DEFAULT
 * when none is given. afterExecution then saves any returned key states to SQLite, hides the till
 * roll fragment's loading bar and re-applies key states to the selling and function key fragments.
 * Fragments are found by tag: the till roll fragment is skipped when it is absent, while
 * applyKeyStates receives whatever the lookup returns.
 */
package co.uk.ralvavex.swooshapp.api;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.FragmentTillRoll;
import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.KeyStateResponse;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.KeyState;
import co.uk.ralvavex.swooshapp.model.NextAction;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

public class KeyStatesRequestListener
        extends BaseRequestListener
        implements RequestListener<KeyStateResponse> {

    private KeyStateResponse response = null;

    public KeyStatesRequestListener(AppCompatActivity activity, int apiCallId) {
        this.activity = activity;
        this.apiCallId = apiCallId;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        MyHelper.manageErrorResponse(
                this.activity, spiceException,
                this,
                "There were some problems while connecting to the server."
        );
    }

    @Override
    public void onRequestSuccess(KeyStateResponse response) {

        if (response == null) {
            return;
        }

        this.response = response;
        NextAction nextAction = response.getNextAction();

        if (nextAction == null) {
            nextAction = new NextAction(NextAction.Code.DEFAULT);
        }

        nextAction.execute(this.activity, this);
    }


    @Override
    public void afterExecution() {
        super.afterExecution();

        if (this.response == null) {
            return;
        }

        ArrayList<KeyState> keyStates = this.response.getKeyStates();

        // An empty or missing list leaves the stored key states unchanged.
        if (keyStates != null && keyStates.size() > 0) {
            SQLiteDAO dao = new SQLiteDAO(this.activity);
            dao.addKeyStates(this.response.getKeyStates());
            dao.close();
        }

        FragmentTillRoll frgTillRoll = (FragmentTillRoll)this.activity.
                getSupportFragmentManager().
                findFragmentByTag("fragmentTillRoll");

        // The till roll fragment is not present on every screen, so the lookup can return null.
        if (frgTillRoll != null) {
            frgTillRoll.disableLoadingProgressBar();
        }

        // Runs even when the reply carried no new key states.
        MyHelper.applyKeyStates(
                this.activity.getSupportFragmentManager().findFragmentByTag("fragmentSellingKeys")
        );

        MyHelper.applyKeyStates(
                this.activity.getSupportFragmentManager().findFragmentByTag("fragmentFunctionKeys")
        );
    }
}
