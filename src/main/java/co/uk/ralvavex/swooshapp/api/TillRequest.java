/*
 * Fetches the list of tills by posting an empty body to system/till_list and decoding the reply as
 * a TillResponse. Unlike the other requests, it sends no caller or generic parameters. Retries use
 * MyHelper.RETRIES_COUNT with the default delay and backoff.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.net.Uri;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.TillResponse;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.util.HashMap;

/**
 * TillRequest: a request to get the list of tills
 */
public class TillRequest extends BaseRequest<TillResponse> {

    public TillRequest(Context context) {
        super(TillResponse.class);
        this.context = context;
        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public TillResponse loadDataFromNetwork() throws Exception {

        String apiUrl = MyHelper.getApiUrl(context);
        Uri.Builder builder = Uri.parse(apiUrl + "system/till_list").buildUpon();
        String url = builder.build().toString();

        // The body is a new empty map, so the endpoint receives no device or till identifiers from
        // this request.
        return getRestTemplate().postForObject(url, new HashMap<String, Object>(), TillResponse.class);
    }
}
