/*
 * Handles the result of a payment confirmation and drives PaymentActivity's confirmation dialog. A
 * failure dismisses the dialog and then reports the error. A success runs the server's NextAction,
 * dismissing the dialog first only when the server sent an action. afterExecution completes the
 * stored call, marks the payment as confirmed and shows the change and tendered amounts from the
 * response.
 */
package co.uk.ralvavex.swooshapp.api;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.PaymentActivity;
import co.uk.ralvavex.swooshapp.api.response.ConfirmResponse;
import co.uk.ralvavex.swooshapp.model.NextAction;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class ConfirmPaymentRequestListener extends BaseRequestListener implements RequestListener<ConfirmResponse> {

    private ConfirmResponse response;

    public ConfirmPaymentRequestListener(AppCompatActivity activity, int apiCallId) {

        this.activity = activity;

        this.apiCallId = apiCallId;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {

        // The dialog is closed before the error is reported, so the error is not shown behind it.
        if(activity instanceof PaymentActivity) {

            ((PaymentActivity) activity).dialogPaymentConfirmation.dismiss();

        }

        MyHelper.manageErrorResponse(activity, spiceException, this, "There were some problems while trying to confirm the payment.");
    }

    @Override
    public void onRequestSuccess(final ConfirmResponse response) {

        if (response == null) {
            return;
        }

        this.response = response;

        NextAction nextAction = response.getNextAction();

        // With no server action, the dialog stays open so that afterExecution can switch it to the
        // confirmed state with the change and tendered amounts.
        if(nextAction == null) {

            nextAction = new NextAction(NextAction.Code.DEFAULT);

        } else {

            // With a server action, the dialog is closed before that action runs.
            if(activity instanceof PaymentActivity) {

                ((PaymentActivity) activity).dialogPaymentConfirmation.dismiss();
            }
        }

        nextAction.execute(activity, this);
    }

    @Override
    public void afterExecution() {

        super.afterExecution();

        if (response == null) {
            return;
        }

        // Updates the dialog even if it was dismissed above; the payment is marked confirmed
        // before the amounts are shown.
        if (activity instanceof PaymentActivity) {

            ((PaymentActivity) activity).dialogPaymentConfirmation.setPaymentConfirmed(true);

            ((PaymentActivity) activity).dialogPaymentConfirmation
                    .changeStatus(response.getChange(), response.getTendered());

        }

    }
}
