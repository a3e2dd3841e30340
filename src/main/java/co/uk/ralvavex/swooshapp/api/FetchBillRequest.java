/*
 * Fetches an order's bill by posting to the "order/fetch_bill" endpoint under the configured API
 * URL and parsing the reply as FetchBillResponse. Before posting, it reads the receipt column
 * count from the local settings table and adds it to the body as "columns", together with
 * MyHelper's generic params.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.net.Uri;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.FetchBillResponse;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.util.HashMap;

public class FetchBillRequest extends BaseRequest<FetchBillResponse> {

    public FetchBillRequest(Context context, HashMap<String, Object> apiParams) {

        super(FetchBillResponse.class);

        this.context = context;
        this.apiParams = apiParams;

        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    @Override
    public FetchBillResponse loadDataFromNetwork() throws Exception {

        String url = MyHelper.getApiUrl(context)+"order/fetch_bill";

        Uri.Builder builder = Uri.parse(url).buildUpon();

        int columns;

        SQLiteDAO db = new SQLiteDAO(context);

        try {
            // If the setting is missing or not numeric, parseInt throws and the request fails; the
            // finally block still closes the database.
            columns = Integer.parseInt(db.getSettingValue("MPOSRECEIPTPRINTCOLUMNS"));
        } finally {
            db.close();
        }

        // Stored as an Integer, for example a setting of "42" is sent as the number 42, and it is
        // written before the generic params, which can overwrite it.
        apiParams.put("columns", columns);

        apiParams.putAll(MyHelper.getGenericApiParams(context));

        url = builder.build().toString();

        return getRestTemplate().postForObject(url, apiParams, FetchBillResponse.class);

    }
}
