/*
 * Posts to info/print_group under the API URL with the stored parameters plus the generic ones,
 * and reads the reply as a PrintGroupsResponse. Both constructors set the same retry policy:
 * MyHelper.RETRIES_COUNT retries with RoboSpice's default delay and backoff multiplier.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.net.Uri;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.PrintGroupsResponse;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.util.HashMap;

public class PrintGroupsRequest extends BaseRequest<PrintGroupsResponse> {

	public PrintGroupsRequest(Context context) {
		super(PrintGroupsResponse.class);
		this.context = context;
		setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
				DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	public PrintGroupsRequest(Context context, HashMap<String, Object> apiParams) {
		super(PrintGroupsResponse.class);
		this.context = context;
        this.apiParams = apiParams;
		setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
				DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public PrintGroupsResponse loadDataFromNetwork() throws Exception {

		Uri.Builder urlBuilder = Uri.parse(MyHelper.getApiUrl(context) + "info/print_group").buildUpon();
        // Generic parameters are merged into the stored map in place, replacing any entries with
        // the same keys.
        apiParams.putAll(MyHelper.getGenericApiParams(context));
		String url = urlBuilder.build().toString();

		return getRestTemplate().postForObject(url, apiParams,PrintGroupsResponse.class);
	}

}
