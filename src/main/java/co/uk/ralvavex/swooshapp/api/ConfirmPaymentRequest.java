/*
 * Confirms a payment by posting to the "pay/confirm" endpoint under the configured API URL and
 * parsing the reply as ConfirmResponse. The request body is the caller's params merged with
 * MyHelper's generic params. The constructor that takes params also opens the payment confirmation
 * dialog at construction time. That cast requires the activity to be a PaymentActivity, otherwise
 * it throws ClassCastException.
 */
package co.uk.ralvavex.swooshapp.api;

import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.PaymentActivity;
import co.uk.ralvavex.swooshapp.api.response.ConfirmResponse;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.util.HashMap;

public class ConfirmPaymentRequest extends BaseRequest<ConfirmResponse> {

    /**
     * Activity that created the request; only the constructors use it.
     */
    private AppCompatActivity activity;

    public ConfirmPaymentRequest(AppCompatActivity activity) {
        super(ConfirmResponse.class);

        this.activity = activity;
        // The application context, not the activity, is what loadDataFromNetwork uses for the API
        // URL and the generic params.
        this.context = activity.getApplicationContext();

        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public ConfirmPaymentRequest(AppCompatActivity activity, HashMap<String, Object> apiParams) {
        super(ConfirmResponse.class);

        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.apiParams = apiParams;

        ((PaymentActivity)activity).displayConfirmationDialog();

        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public ConfirmResponse loadDataFromNetwork() throws Exception {

        // URL is the configured API base followed by "pay/confirm", so the base must end with a
        // separator.
        String url = MyHelper.getApiUrl(context)+"pay/confirm";

        Uri.Builder builder = Uri.parse(url).buildUpon();

        // Generic params overwrite any caller entry with the same key, and a retry merges them
        // again.
        apiParams.putAll(MyHelper.getGenericApiParams(context));

        url = builder.build().toString();

        return getRestTemplate().postForObject(url, apiParams, ConfirmResponse.class);

    }


}
