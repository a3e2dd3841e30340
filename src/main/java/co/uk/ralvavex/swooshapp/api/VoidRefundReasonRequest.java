/*
 * Fetches the void and refund reasons by posting the generic API parameters to the
 * info/void_refund_reason endpoint and mapping the reply to VoidRefundReasonResponse; both
 * constructors set the same retry policy.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.net.Uri;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.VoidRefundReasonResponse;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.util.HashMap;

public class VoidRefundReasonRequest extends BaseRequest<VoidRefundReasonResponse>{
	
	public VoidRefundReasonRequest(Context context, HashMap<String, Object> apiParams) {
		super(VoidRefundReasonResponse.class);
		this.context = context;
		this.apiParams = apiParams;
		
		// Set retry policy
		setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
				DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * Leaves apiParams unset; the network call below reads only the context.
	 */
	public VoidRefundReasonRequest(Context context) {
		super(VoidRefundReasonResponse.class);
		this.context = context;
		
		// Set retry policy
		setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
				DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public VoidRefundReasonResponse loadDataFromNetwork() throws Exception {
		// Construct URL...
		String apiMethod = "info/void_refund_reason";
		// Plain concatenation, so a base ending in api/ gives api/info/void_refund_reason; the
		// base needs its trailing slash.
		String apiUrl = MyHelper.getApiUrl(context) + apiMethod;
		Uri.Builder builder = Uri.parse(apiUrl).buildUpon();

		// Only the generic params are posted...
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(MyHelper.getGenericApiParams(context));

		String url = builder.build().toString();

		// The params map is the POST body and the rest template converts the reply; any failure
		// throws out of this method to the retry policy set in the constructor.
		return getRestTemplate().postForObject(url, params, VoidRefundReasonResponse.class);
	}

}
