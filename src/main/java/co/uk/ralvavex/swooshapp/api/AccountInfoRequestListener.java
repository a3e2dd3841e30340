/*
 * Handles the result of the account request. A failure is passed to MyHelper.manageErrorResponse
 * together with a user-facing message. A success stores the response and runs the server's
 * NextAction with this listener, falling back to a default action when the server sends none.
 * afterExecution completes the stored API call through the base class and then, when the activity
 * is an AccountsActivity, fills its list with the returned accounts.
 */
package co.uk.ralvavex.swooshapp.api;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.AccountsActivity;
import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.AccountResponse;
import co.uk.ralvavex.swooshapp.model.NextAction;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class AccountInfoRequestListener extends BaseRequestListener implements RequestListener<AccountResponse> {

    /**
     * Stays null until a non-null success arrives; until then afterExecution does only the
     * base-class work.
     */
    private AccountResponse response;

    public AccountInfoRequestListener(AppCompatActivity activity, int apiCallId) {

        this.activity = activity;

        this.apiCallId = apiCallId;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {

        MyHelper.manageErrorResponse(activity, spiceException, this, "There were some problems while trying to get the accounts list.");
    }

    @Override
    public void onRequestSuccess(final AccountResponse response) {

        // A null response stops here, so no action runs and the accounts list is left unchanged.
        if (response == null) {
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

        // Runs first so the stored call is completed even when the activity is not an
        // AccountsActivity or the response is missing.
        super.afterExecution();

        if (response == null) {
            return;
        }

        // Any other activity receives no list; only the API-call bookkeeping happens.
        if (activity instanceof AccountsActivity) {

            ((AccountsActivity) activity).initializeAccountsList(response.getAccounts());

        }

    }
}
