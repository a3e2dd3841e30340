/*
 * Fetches bookings of one type by posting to the "info/booking" endpoint under the configured API
 * URL and parsing the reply as BookingResponse. The booking type is stored in callType, which is
 * recorded by storeApiCall and also sent in the body as "bookingType". The request body is the
 * caller's params merged with MyHelper's generic params. Both constructors set the same retry
 * policy.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.net.Uri;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.BookingResponse;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.util.HashMap;

public class BookingInfoRequest extends BaseRequest<BookingResponse> {

    public BookingInfoRequest(Context context, int bookingType) {

        super(BookingResponse.class);

        this.context = context;
        // Kept as a string, for example 2 becomes "2", because callType is the String field shared
        // with storeApiCall.
        this.callType = String.valueOf(bookingType);

        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    public BookingInfoRequest(Context context, int bookingType, HashMap<String, Object> apiParams) {

        super(BookingResponse.class);

        this.context = context;
        this.callType = String.valueOf(bookingType);
        this.apiParams = apiParams;

        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public BookingResponse loadDataFromNetwork() throws Exception {

        String url = MyHelper.getApiUrl(context)+"info/booking";

        Uri.Builder builder = Uri.parse(url).buildUpon();

        apiParams.putAll(MyHelper.getGenericApiParams(context));

        // Put after the generic params, so this value wins if the generic map carries a
        // "bookingType" key as well.
        apiParams.put("bookingType", callType);

        url = builder.build().toString();

        // The params map goes out as the POST body, not as query parameters.
        return getRestTemplate().postForObject(url, apiParams, BookingResponse.class);

    }


}
