/*
 * Handles the print groups reply. onRequestSuccess keeps a non-null response and executes its next
 * action with this listener. afterExecution then fills PrintGroupsActivity's list with the print
 * groups and the selected id. Failures are reported through MyHelper.manageErrorResponse.
 */
package co.uk.ralvavex.swooshapp.api;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.PrintGroupsActivity;
import co.uk.ralvavex.swooshapp.api.response.PrintGroupsResponse;
import co.uk.ralvavex.swooshapp.model.NextAction;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class PrintGroupsRequestListener extends BaseRequestListener implements
        RequestListener<PrintGroupsResponse> {

    /**
     * Read by afterExecution, which returns early while no reply has arrived.
     */
    private PrintGroupsResponse response;

    public PrintGroupsRequestListener(AppCompatActivity activity, int apiCallId) {
        this.activity = activity;
        this.apiCallId= apiCallId;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        MyHelper.manageErrorResponse(activity, e, this, "There were some problems while trying to get the accounts list.");
    }

    @Override
    public void onRequestSuccess(PrintGroupsResponse response) {

        if (response == null)
            return;

        this.response = response;

        NextAction nextAction = response.getNextAction();

        // A missing next action is replaced by NextAction(Code.DEFAULT) so execute always runs.
        if (nextAction == null){
            nextAction = new NextAction(NextAction.Code.DEFAULT);
        }

        nextAction.execute(activity, this);
    }

    @Override
    public void afterExecution() {

        super.afterExecution();

        if(response == null)
            return;

        // The groups and the selected id are passed in a single call; any other activity ignores
        // both.
        if(activity instanceof PrintGroupsActivity){

            ((PrintGroupsActivity)activity).initializeList(response.getPrintGroups(), response.getSelectedId());

        }
    }
}
