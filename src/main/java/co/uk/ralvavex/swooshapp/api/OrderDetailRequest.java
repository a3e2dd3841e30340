/*
 * Posts the caller's parameters plus the generic ones to info/order_detail under the API URL and
 * reads the reply as an OrderDetailResponse. Failed attempts are retried MyHelper.RETRIES_COUNT
 * times with RoboSpice's default delay and backoff.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.net.Uri;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.OrderDetailResponse;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.util.HashMap;

public class OrderDetailRequest extends BaseRequest<OrderDetailResponse> {

    public OrderDetailRequest(Context context, HashMap<String, Object> apiParams) {
        super(OrderDetailResponse.class);
        this.context = context;
        this.apiParams = apiParams;
        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public OrderDetailResponse loadDataFromNetwork() throws Exception {

        Uri.Builder urlBuilder = Uri.parse(MyHelper.getApiUrl(context) + "info/order_detail").buildUpon();
        // The generic parameters are added to the caller's own map, overwriting any keys of the
        // same name.
        apiParams.putAll(MyHelper.getGenericApiParams(context));
        String url = urlBuilder.build().toString();
        return getRestTemplate().postForObject(url, apiParams,OrderDetailResponse.class);
    }


}
