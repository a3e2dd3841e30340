/*
 * Handles payment media replies. A non-null response is reported to RequestJanitor as a successful
 * call under apiCallId, kept, and its next action run, using DEFAULT when none is given.
 * afterExecution then saves any returned key states and re-applies them to the function keys
 * fragment. On PaymentActivity it also refreshes the payment list and totals from the reply.
 */
package co.uk.ralvavex.swooshapp.api;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.PaymentActivity;
import co.uk.ralvavex.swooshapp.api.response.MediaResponse;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.NextAction;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class MediaRequestListener
        extends BaseRequestListener
        implements RequestListener<MediaResponse> {

    private MediaResponse response = null;

    public MediaRequestListener(AppCompatActivity activity, int apiCallId) {
        this.activity = activity;
        this.apiCallId = apiCallId;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        MyHelper.manageErrorResponse(
                this.activity, spiceException,
                this,
                "There were some problems while trying to execute the request."
        );
    }

    @Override
    public void onRequestSuccess(MediaResponse response) {
        if (response == null) {
            return;
        }

        // Reported before the next action runs; null replies and failures never reach this call.
        RequestJanitor.getInstance().apiCallSuccess(activity, this.apiCallId);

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

        // Key states are saved and applied only when the list is non-empty, and only the function
        // keys fragment is refreshed, not the selling keys.
        if (this.response.getKeyStates() != null && this.response.getKeyStates().size() > 0) {
            SQLiteDAO dao = new SQLiteDAO(this.activity);
            dao.addKeyStates(this.response.getKeyStates());
            dao.close();

            MyHelper.applyKeyStates(
                    this.activity.
                    getSupportFragmentManager().
                    findFragmentByTag("fragmentFunctionKeys")
            );
        }

        // Other activities ignore the payment data. PaymentActivity receives the payments, then
        // total sales, total payments and total due, in that argument order.
        if (activity instanceof PaymentActivity) {
            ((PaymentActivity) activity).updatePaymentList(
                    response.getPayments(),
                    response.getTotalSales(),
                    response.getTotalPayments(),
                    response.getTotalDue()
            );
        }
    }
}
