/*
 * Receives the printer list. onRequestSuccess stores a non-null reply and executes its next action
 * with this listener. afterExecution then loads the printers into PrinterSteeringActivity.
 * Failures go to MyHelper.manageErrorResponse with a printers-list message.
 */
package co.uk.ralvavex.swooshapp.api;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.PrinterSteeringActivity;
import co.uk.ralvavex.swooshapp.api.response.PrinterResponse;
import co.uk.ralvavex.swooshapp.model.NextAction;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class PrinterRequestListener extends BaseRequestListener implements
        RequestListener<PrinterResponse> {

    /**
     * Stays null until a reply arrives, and afterExecution returns early until then.
     */
    private PrinterResponse response;

    public PrinterRequestListener(AppCompatActivity activity, int apiCallId) {
        this.activity = activity;
        this.apiCallId= apiCallId;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        MyHelper.manageErrorResponse(activity, e, this, "There were some problems while trying to get the printers list.");
    }

    @Override
    public void onRequestSuccess(PrinterResponse response) {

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

        // Printers are bulk-added to the steering adapter. receivedPrinterSettings is set to true
        // before displaySteeringList runs, so the display step already sees the flag. Other
        // activities ignore the reply.
        if(activity instanceof PrinterSteeringActivity){

            ((PrinterSteeringActivity)activity).printerSteeringAdapter.bulkAddPrinters(response.getPrinters());
            ((PrinterSteeringActivity)activity).receivedPrinterSettings = true;
            ((PrinterSteeringActivity)activity).displaySteeringList();

        }
    }
}
