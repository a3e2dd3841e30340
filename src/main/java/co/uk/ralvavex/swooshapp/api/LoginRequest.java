/*
 * Posts a login request to one of two logon endpoints and returns the parsed ServerResponse.
 * LoginRequestListener uses that response to store server details and open the till or manager
 * screen. callType picks the endpoint, and the body is the caller's map plus the device id.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.net.Uri;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.ServerResponse;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import org.springframework.web.client.RestTemplate;

import java.util.HashMap;

public class LoginRequest extends BaseRequest<ServerResponse> {

    /**
     * The map is kept by reference; a deviceId entry is written into it when the request runs,
     * replacing any value the caller set.
     */
    public LoginRequest(
            Context context,
            HashMap<String, Object> apiParams,
            String callType
    ) {
        super(ServerResponse.class);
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
    public ServerResponse loadDataFromNetwork() throws Exception {
        String apiUrl = MyHelper.getApiUrl(context);
        // Only "selling" selects user/logon; any other callType, including null, goes to
        // user/func_logon.
        String endPoint = "selling".equals(this.callType) ?
                "user/logon" :
                "user/func_logon";
        /**
         * Adding the device ID to the API params
         */
        apiParams.put("deviceId", MyHelper.getDeviceId(context));

        Uri.Builder uriBuilder = Uri.parse(
                apiUrl + endPoint
        ).buildUpon();

        String url = uriBuilder.build().toString();

        RestTemplate restTemplate = getRestTemplate();
        return restTemplate.postForObject(
                url,
                apiParams,
                ServerResponse.class
        );
    }
}
