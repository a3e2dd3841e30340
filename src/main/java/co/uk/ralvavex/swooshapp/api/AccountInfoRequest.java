/*
 * Fetches account information by posting to the "info/account" endpoint under the configured API
 * URL and parsing the reply as AccountResponse. The request body is the caller's params merged
 * with MyHelper's generic params. The one-argument constructor keeps BaseRequest's empty map, so
 * in that case only the generic params are sent. Both constructors set the same retry policy.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.net.Uri;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.AccountResponse;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.util.HashMap;

public class AccountInfoRequest extends BaseRequest<AccountResponse> {

    public AccountInfoRequest(Context context) {

        super(AccountResponse.class);

        this.context = context;

        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public AccountInfoRequest(Context context, HashMap<String, Object> apiParams) {

        super(AccountResponse.class);

        this.context = context;
        this.apiParams = apiParams;

        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public AccountResponse loadDataFromNetwork() throws Exception {

        String url = MyHelper.getApiUrl(context)+"info/account";

        Uri.Builder builder = Uri.parse(url).buildUpon();

        // Generic params are merged on every load, so a retry sends them again, and they overwrite
        // any caller entry with the same key.
        apiParams.putAll(MyHelper.getGenericApiParams(context));

        url = builder.build().toString();

        // The params map goes out as the POST body, not as query parameters.
        return getRestTemplate().postForObject(url, apiParams, AccountResponse.class);

    }


}
