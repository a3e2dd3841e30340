/*
 * Handles a TabInfoResponse in two steps. onRequestSuccess saves the response and runs the
 * server's NextAction, or a DEFAULT one if none was sent, with this listener. afterExecution,
 * which overrides BaseRequestListener, runs the base logic and then either gives the tab list to a
 * TabsActivity or calls transferTab on a TabSetupActivity. Because afterExecution reads the saved
 * response, the response must be stored before the action executes.
 */
package co.uk.ralvavex.swooshapp.api;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.TabSetupActivity;
import co.uk.ralvavex.swooshapp.TabsActivity;
import co.uk.ralvavex.swooshapp.api.response.TabInfoResponse;
import co.uk.ralvavex.swooshapp.model.NextAction;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class TillInfoRequestListener extends BaseRequestListener implements RequestListener<TabInfoResponse> {

    /**
     * Set only by a non-null success, so it stays null after a failure or a null reply.
     */
    private TabInfoResponse response;

    public TillInfoRequestListener(AppCompatActivity activity, int apiCallId) {
        this.activity = activity;
        this.apiCallId = apiCallId;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // This listener is passed along with the exception, so the error handler has the listener
        // as well as the activity.
        MyHelper.manageErrorResponse(this.activity, spiceException, this,
                "There were some problems while trying to get the current tab list.");
    }

    @Override
    public void onRequestSuccess(TabInfoResponse response) {

        if (response == null) {
            return;
        }

        // Must be stored before nextAction.execute, because afterExecution reads it.
        this.response = response;

        // if nextAction is null, we create a default one
        NextAction nextAction = response.getNextAction();
        if (nextAction == null) {
            // If the server sent no action, a DEFAULT action is created, so execution always goes
            // through a NextAction.
            nextAction = new NextAction(NextAction.Code.DEFAULT);
        }

        // We execute the nextAction received
        nextAction.execute(this.activity, this);
    }

    @Override
    public void afterExecution() {
        // The base class's handling runs before the activity-specific step.
        super.afterExecution();

        // Guards against a call after a failure, when no response was stored.
        if (response == null) {
            return;
        }

        // Any activity other than these two gets no follow-up step.
        if (this.activity instanceof TabsActivity) {
            ((TabsActivity)this.activity).initializeTabList(this.response.getTabInfos());
        } else if (this.activity instanceof TabSetupActivity) {
            ((TabSetupActivity)this.activity).transferTab();
        }
    }
}
