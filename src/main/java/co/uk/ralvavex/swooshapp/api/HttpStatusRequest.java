/*
 * Runs a connection test against an API URL that the caller passes in, rather than the one
 * MyHelper configures. It extends the library request class directly, not BaseRequest, so it is
 * never stored as a pending API call. Only the call type "test_connection" contacts the server; it
 * posts the device id, the Wi-Fi SSID and band, and the reset time and count taken from local
 * options. Any other call type returns null without any network access.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.HttpStatus;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.util.HashMap;

public class HttpStatusRequest extends SpringAndroidSpiceRequest<HttpStatus> {

    private String apiUrl;
    /**
     * Chooses what loadDataFromNetwork does; a null value makes the equals call throw
     * NullPointerException.
     */
    private String callType;

    private Context context;

    public HttpStatusRequest(Context context, String apiUrl, String callType) {

        super(HttpStatus.class);

        this.apiUrl = apiUrl;
        this.context = context;
        this.callType = callType;

        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public HttpStatus loadDataFromNetwork() throws Exception {

            HttpStatus result = null;

            // For any other call type, result stays null and that null is returned as the
            // request's result.
            if(callType.equals("test_connection")) {

                // The API URL is used as a prefix, so it must end with a separator before
                // "system/test_connection".
                String url = Uri.parse(apiUrl + "system/test_connection").buildUpon().build().toString();

                HashMap<String, Object> params = new HashMap<>();

                SQLiteDAO db = new SQLiteDAO(context);

                params.put("deviceId", db.getOption("deviceId"));

                // Wi-Fi details are read through the application context; SSID and frequency
                // describe whatever network the device is connected to at that moment.
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                params.put("ssid", wifiInfo.getSSID());
                // getFrequency reports MHz, so a 2.4 GHz channel such as 2437 is sent as the
                // string "2437".
                params.put("band", String.valueOf(wifiInfo.getFrequency()));
                params.put("resetTime", db.getOption("resetTime"));
                params.put("resetCount", db.getOption("resetCount"));

                // Closed before the network call, so the database is not held open while the
                // request waits on the server.
                db.close();

                result = getRestTemplate().postForObject(url, params, HttpStatus.class);
            }

    return result;

    }


}
