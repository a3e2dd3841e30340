/*
 * Fetches tab information by posting the caller's parameters, merged with MyHelper's generic API
 * parameters, to info/tab. The reply is decoded as a TabInfoResponse. The context, callType and
 * apiParams fields come from BaseRequest and are set in the constructor.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.net.Uri;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.TabInfoResponse;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.util.HashMap;

/**
 * TillInfoRequest: a request to get the list of tabs
 */
public class TillInfoRequest extends BaseRequest<TabInfoResponse> {

    public TillInfoRequest(Context context, String callType, HashMap<String, Object> apiParams) {
        super(TabInfoResponse.class);
        this.context = context;
        this.callType = callType;
        this.apiParams = apiParams;
        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public TabInfoResponse loadDataFromNetwork() throws Exception {

        // Merges into the caller's own map in place. Because HashMap.putAll overwrites, a generic
        // parameter replaces any caller entry that has the same key.
        this.apiParams.putAll(MyHelper.getGenericApiParams(context));

        // The API URL is looked up from the context each time the request runs, not at
        // construction.
        String apiUrl = MyHelper.getApiUrl(context);
        Uri.Builder builder = Uri.parse(apiUrl + "info/tab").buildUpon();
        String url = builder.build().toString();
        return getRestTemplate().postForObject(url, this.apiParams, TabInfoResponse.class);
    }
}
