/*
 * Sends a next-action call to the server. The constructors fix the call type and the retry policy.
 * loadDataFromNetwork maps that type to an endpoint path, merges the generic API parameters into
 * the request map, and posts the map to the API URL plus that path. The reply is read into a
 * NextActionResponse, which NextActionRequestListener handles. Several call types share one path,
 * and the custom_endpoint type takes its path from the parameters themselves.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.net.Uri;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.NextActionResponse;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.util.HashMap;

public class NextActionRequest extends BaseRequest<NextActionResponse> {

    public NextActionRequest(Context context, String callType) {
        super(NextActionResponse.class);
        this.context=context;
        this.callType=callType;

        // Failed attempts are retried MyHelper.RETRIES_COUNT times, using RoboSpice's default
        // delay before retry and its default backoff multiplier.
        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * The map is kept by reference, not copied. loadDataFromNetwork adds the generic parameters to
     * it and, for custom_endpoint, removes customEndpoint from it, so the caller's map shows both
     * changes.
     */
    public NextActionRequest(Context context,
                             HashMap<String, Object> apiParams, String callType) {
        super(NextActionResponse.class);
        this.context = context;
        this.apiParams = apiParams;
        this.callType=callType;

        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public NextActionResponse loadDataFromNetwork() throws Exception {

        String apiUrl = MyHelper.getApiUrl(context);
        String endPoint = "";

        // Generic parameters are merged before the endpoint is chosen. Any caller key with the
        // same name is overwritten by the generic value.
        apiParams.putAll(MyHelper.getGenericApiParams(context));

        // An unrecognised call type leaves endPoint empty, so the post goes to the bare API URL.
        // billprint, print_receipt and print_receipt_order all reach order/print_bill, and signoff
        // and mgr_sign_off both reach user/signoff. The call type itself is never sent in the
        // body.
        if ("void_all".equals(callType)){
            endPoint = "order/void_all";
        } else if ("logoff".equals(callType)){
            endPoint = "user/logoff";
        }  else if ("signoff".equals(callType)){
            endPoint = "user/signoff";
        }  else if ("storetab".equals(callType)){
            endPoint = "order/store_tab";
        }  else if ("rcpt_toggle".equals(callType)){
            endPoint = "order/auto_receipt";
        }  else if ("confirm_payment".equals(callType)){
            endPoint = "pay/confirm";
        }  else if ("charge_room".equals(callType)){
            endPoint = "pay/charge_room";
        }  else if ("charge_event".equals(callType)){
            endPoint = "pay/charge_event";
        }  else if ("post_to_account".equals(callType)){
            endPoint = "pay/post_account";
        }  else if ("pricelevel".equals(callType)){
            endPoint = "order/price_level";
        }  else if ("billprint".equals(callType)){
            endPoint = "order/print_bill";
        }  else if ("cancel_mgr".equals(callType)){
            endPoint = "user/elevate_cancel";
        }  else if ("steering".equals(callType)){
            endPoint = "system/steering";
        }  else if ("mgr_sign_on".equals(callType)){
            endPoint = "user/signon";
        }  else if ("mgr_sign_off".equals(callType)){
            endPoint = "user/signoff";
        }  else if ("print_receipt".equals(callType)){
            endPoint = "order/print_bill";
        }  else if ("elevate".equals(callType)){
            endPoint = "user/elevate";
        }  else if ("nosale".equals(callType)){
            endPoint = "order/nosale";
        } else if ("print_detail".equals(callType)){
            endPoint = "order/print_detail";
        } else if ("post_to_welcome".equals(callType)){
            endPoint = "pay/post_welcome";
        } else if ("print_receipt_order".equals(callType)){
            endPoint = "order/print_bill";
        } else if ("custom_endpoint".equals(callType)){
            // The path comes from the customEndpoint parameter, and the key is then removed so it
            // is not posted in the body. If the key is absent, String.valueOf(null) gives the path
            // "null".
            endPoint = String.valueOf(apiParams.get("customEndpoint"));
            apiParams.remove("customEndpoint");
        }

        // A custom path such as "/pay/confirm" becomes "pay/confirm", so it is appended straight
        // after the API URL.
        if(endPoint.startsWith("/")){
            endPoint = endPoint.substring(1);
        }

        // The builder adds nothing to the URL: all parameters travel in the POST body, and the
        // JSON reply is mapped onto NextActionResponse.
        Uri.Builder urlBuilder = Uri.parse(apiUrl + endPoint).buildUpon();
        String url = urlBuilder.build().toString();
        return getRestTemplate().postForObject(url, apiParams,NextActionResponse.class);
    }


}
