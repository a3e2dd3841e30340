/*
 * Receives the order detail reply. onRequestSuccess stores a non-null response and runs its next
 * action with this listener. afterExecution then passes the returned details to
 * OrderDetailsActivity. Request failures go to MyHelper.manageErrorResponse with an order detail
 * message.
 */
package co.uk.ralvavex.swooshapp.api;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.OrderDetailsActivity;
import co.uk.ralvavex.swooshapp.api.response.OrderDetailResponse;
import co.uk.ralvavex.swooshapp.model.NextAction;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class OrderDetailRequestListener extends BaseRequestListener implements
        RequestListener<OrderDetailResponse> {

    /**
     * Set only by a non-null reply; afterExecution returns early until one has arrived.
     */
    private OrderDetailResponse response;

    public OrderDetailRequestListener(AppCompatActivity activity, int apiCallId) {
        this.activity = activity;
        this.apiCallId= apiCallId;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        MyHelper.manageErrorResponse(activity, e, this, "There were some problems while trying to get order details.");
    }

    @Override
    public void onRequestSuccess(OrderDetailResponse response) {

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

        // Only an OrderDetailsActivity receives the details. From any other activity the response
        // is dropped after the base handling.
        if(activity instanceof OrderDetailsActivity){

            OrderDetailsActivity orderDetailsActivity = (OrderDetailsActivity)activity;

            orderDetailsActivity.initializeOrderDetailList(response.getDetails());
        }

    }

}
