/*
 * Receives the till roll reply. onRequestSuccess keeps a non-null response and runs its next
 * action, defaulting to the DEFAULT code. afterExecution then hands the till roll to
 * OrderTillRollActivity. Null replies and failures never reach the activity's till roll.
 */
package co.uk.ralvavex.swooshapp.api;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.OrderTillRollActivity;
import co.uk.ralvavex.swooshapp.api.response.TillRollResponse;
import co.uk.ralvavex.swooshapp.model.NextAction;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class InfoTillRollRequestListener
        extends BaseRequestListener
        implements RequestListener<TillRollResponse> {

    /**
     * Stays null until a non-null reply arrives, which makes afterExecution do nothing.
     */
    private TillRollResponse response = null;

    public InfoTillRollRequestListener(AppCompatActivity activity, int apiCallId) {
        this.activity = activity;
        this.apiCallId = apiCallId;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // Errors go to the shared handler with a till-roll specific message.
        MyHelper.manageErrorResponse(
                this.activity, spiceException,
                this,
                "There were some problems while trying to get the Till Roll."
        );
    }

    @Override
    public void onRequestSuccess(TillRollResponse response) {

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

        // Any other activity type ignores the result, so this listener only has a visible effect
        // on OrderTillRollActivity.
        if (this.activity instanceof OrderTillRollActivity) {
            ((OrderTillRollActivity)this.activity).initializeTillRoll(
                    this.response.getTillRoll()
            );
        }
    }
}
