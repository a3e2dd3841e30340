/*
 * Fetches the printer list by posting to info/printer under the API URL and reading the reply as a
 * PrinterResponse. Unlike the other requests here, it posts a copy of the stored parameters merged
 * with the generic ones, so the caller's map is left unchanged. Failed attempts are retried
 * MyHelper.RETRIES_COUNT times with default delay and backoff.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.net.Uri;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.PrinterResponse;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.util.HashMap;

public class PrinterRequest extends BaseRequest<PrinterResponse> {

	public PrinterRequest(Context context, HashMap<String, Object> apiParams) {
		super(PrinterResponse.class);
		this.context = context;
        this.apiParams = apiParams;
		setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
				DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

    public PrinterRequest(Context context) {
        super(PrinterResponse.class);
        this.context = context;
        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

	@Override
	public PrinterResponse loadDataFromNetwork() throws Exception {

		Uri.Builder urlBuilder = Uri.parse(MyHelper.getApiUrl(context) + "info/printer").buildUpon();
        // A copy of the caller's apiParams is posted; generic parameters overwrite keys of the same
        // name.
        HashMap<String,Object> apiParams = new HashMap<String,Object>(this.apiParams);
        apiParams.putAll(MyHelper.getGenericApiParams(context));
		// All parameters go in the POST body; the URL carries no query string.
		String url = urlBuilder.build().toString();

		return getRestTemplate().postForObject(url, apiParams,PrinterResponse.class);
	}

}
