/*
 * Posts the given API parameters, merged with the generic ones, to the info/steering endpoint and
 * maps the reply to a SteeringResponse, retrying as set in each constructor.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.net.Uri;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.SteeringResponse;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.util.HashMap;

public class SteeringGroupRequest extends BaseRequest<SteeringResponse> {

	public SteeringGroupRequest(Context context) {
		super(SteeringResponse.class);
		this.context = context;
		
		// set the default retry
		setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
				DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	public SteeringGroupRequest(Context context, HashMap<String, Object> apiParams) {
		super(SteeringResponse.class);
		this.context = context;
		this.apiParams = apiParams;
		
		// set the default retry
		setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
				DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public SteeringResponse loadDataFromNetwork() throws Exception {
		// A copy is posted, so adding the generic parameters leaves the caller's map unchanged; a
		// generic parameter replaces a caller entry with the same key.
		HashMap<String, Object> toBePosted = new HashMap<String, Object>(apiParams);
		
        String url = MyHelper.getApiUrl(this.context) + "info/steering";
        Uri baseUri = Uri.parse(url);
        
        // Nothing is added to the builder, so the posted URL is the base URL rebuilt as it is.
        Uri.Builder uriBuilder = baseUri.buildUpon();
        String completeUrl = uriBuilder.build().toString();
		
        toBePosted.putAll(MyHelper.getGenericApiParams(this.context));
        
        return getRestTemplate().postForObject(completeUrl, toBePosted, SteeringResponse.class);
	}
}
