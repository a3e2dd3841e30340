/*
 * Handles the result of the bill request. A failure is passed to MyHelper.manageErrorResponse
 * together with a user-facing message. A success stores the response and runs the server's
 * NextAction with this listener, falling back to a default action when the server sends none.
 * afterExecution completes the stored call and opens a PrintDialogFragment built from the bill.
 */
package co.uk.ralvavex.swooshapp.api;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.FetchBillResponse;
import co.uk.ralvavex.swooshapp.dialogs.PrintDialogFragment;
import co.uk.ralvavex.swooshapp.model.NextAction;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class FetchBillRequestListener extends BaseRequestListener implements RequestListener<FetchBillResponse> {

    private FetchBillResponse response;

    public FetchBillRequestListener(AppCompatActivity activity, int apiCallId) {

        this.activity = activity;

        this.apiCallId = apiCallId;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {

        MyHelper.manageErrorResponse(activity, spiceException, this, "There were some problems while trying to get order details.");
    }

    @Override
    public void onRequestSuccess(final FetchBillResponse response) {

        if (response == null) {
            // A null response stops here, so no print dialog is opened.
            return;
        }

        this.response = response;

        NextAction nextAction = response.getNextAction();

        if(nextAction == null) {

            // With no server action, NextAction(Code.DEFAULT) is used so execute is still reached with this
            // listener.
            nextAction = new NextAction(NextAction.Code.DEFAULT);
        }

        nextAction.execute(activity, this);
    }

    @Override
    public void afterExecution() {

        super.afterExecution();

        if (response == null) {
            return;
        }

        // Uses the activity's support fragment manager under the tag "PrintDialogFragment"; each
        // call adds a new dialog.
        PrintDialogFragment.newInstance(response).show(activity.getSupportFragmentManager(), "PrintDialogFragment");


    }
}
