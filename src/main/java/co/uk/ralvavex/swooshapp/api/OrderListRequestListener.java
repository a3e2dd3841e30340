/*
 * Receives the order list reply for the previous receipts screen. A non-null response is stored
 * and its next action is executed with this listener. afterExecution then hands the orders to
 * PreviousReceiptsActivity. Failures go to MyHelper.manageErrorResponse with an orders message.
 */
package co.uk.ralvavex.swooshapp.api;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.PreviousReceiptsActivity;
import co.uk.ralvavex.swooshapp.api.response.OrderListResponse;
import co.uk.ralvavex.swooshapp.model.NextAction;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class OrderListRequestListener extends BaseRequestListener implements
        RequestListener<OrderListResponse> {

    /**
     * Holds the latest non-null reply for afterExecution, which does nothing while this is null.
     */
    private OrderListResponse response;

    public OrderListRequestListener(AppCompatActivity activity, int apiCallId) {
        this.activity = activity;
        this.apiCallId= apiCallId;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        MyHelper.manageErrorResponse(activity, e, this, "There were some problems while trying to get the orders.");
    }

    @Override
    public void onRequestSuccess(OrderListResponse response) {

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

        // Any activity other than PreviousReceiptsActivity leaves the orders unused.
        if(activity instanceof PreviousReceiptsActivity){

            PreviousReceiptsActivity previousReceiptsActivity = (PreviousReceiptsActivity)activity;

            previousReceiptsActivity.initializeOrdersList(response.getOrders());
        }

    }

}
