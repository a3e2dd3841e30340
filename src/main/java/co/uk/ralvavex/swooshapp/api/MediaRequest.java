/*
 * Posts parameters to one of three kinds of endpoint, chosen by callType, and returns the parsed
 * MediaResponse for MediaRequestListener. "start" and any unrecognised type use fixed paths.
 * "custom" takes its path from the customEndpoint entry of the parameter map and then removes that
 * entry so it is not sent in the body.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.net.Uri;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.MediaResponse;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import org.springframework.web.client.RestTemplate;

import java.util.HashMap;

public class MediaRequest extends BaseRequest<MediaResponse> {

    /**
     * apiParams is used by reference; running the request removes customEndpoint and adds the
     * generic parameters to the caller's map.
     */
    public MediaRequest(
            Context context,
            HashMap<String, Object> apiParams,
            String callType
    ) {
        super(MediaResponse.class);
        this.context = context;
        this.apiParams = apiParams;
        this.callType = callType;

        /**
         * Only one retry, after a 2.5 second delay
         */
        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public MediaResponse loadDataFromNetwork() throws Exception {
        String url;
        Uri.Builder uriBuilder;

        String apiUrl = MyHelper.getApiUrl(context);

        // "start" maps to pay/start, "custom" to the caller's path, and anything else, including
        // null, to pay/media.
        if ("start".equals(this.callType)) {
            uriBuilder = Uri.parse(
                    apiUrl + "pay/start"
            ).buildUpon();
        } else if ("custom".equals(this.callType)) {
            String customEndpoint = String.valueOf(apiParams.get("customEndpoint"));

            // One leading slash is dropped, so "/a/b" becomes "a/b", matching the fixed paths,
            // which are appended to apiUrl without one.
            if (customEndpoint.startsWith("/")) {
                customEndpoint = customEndpoint.substring(1);
            }

            // Removed before the generic parameters are merged, so the path is not posted as a
            // body field.
            apiParams.remove("customEndpoint");

            uriBuilder = Uri.parse(
                    apiUrl + customEndpoint
            ).buildUpon();
        } else {
            uriBuilder = Uri.parse(
                    apiUrl + "pay/media"
            ).buildUpon();
        }

        url = uriBuilder.build().toString();

        apiParams.putAll(MyHelper.getGenericApiParams(context));

        RestTemplate restTemplate = getRestTemplate();
        return restTemplate.postForObject(
                url,
                apiParams,
                MediaResponse.class
        );
    }
}
