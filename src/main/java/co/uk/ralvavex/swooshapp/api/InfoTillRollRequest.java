/*
 * Posts the caller's parameters, merged with MyHelper's generic parameters, to the info/till_roll
 * endpoint and returns the parsed TillRollResponse for InfoTillRollRequestListener.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.net.Uri;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.TillRollResponse;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import org.springframework.web.client.RestTemplate;

import java.util.HashMap;

public class InfoTillRollRequest extends BaseRequest<TillRollResponse> {

    /**
     * The map is kept by reference and gains the generic parameters when the request runs, so the
     * caller's map sees those keys added.
     */
    public InfoTillRollRequest(Context context, HashMap<String, Object> apiParams) {
        super(TillRollResponse.class);
        this.apiParams = apiParams;
        this.context = context;

        /**
         * Only one retry, after a 2.5 second delay
         */
        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public TillRollResponse loadDataFromNetwork() throws Exception {
        String apiUrl = MyHelper.getApiUrl(context);
        Uri.Builder uriBuilder = Uri.parse(
                apiUrl + "info/till_roll"
        ).buildUpon();

        // putAll overwrites any caller entry whose key matches a generic parameter.
        apiParams.putAll(MyHelper.getGenericApiParams(context));

        String url = uriBuilder.build().toString();

        RestTemplate restTemplate = getRestTemplate();
        return restTemplate.postForObject(
                url,
                apiParams,
                TillRollResponse.class
        );
    }
}
