/*
 * Builds and posts a device status report to the info/status endpoint and returns the parsed
 * StatusResponse. loadDataFromNetwork gathers the manufacturer, model, serial, Android release and
 * app version name, then adds the battery percentage and MyHelper's generic parameters. It also
 * adds the last change id saved in the local options table and sends everything as one POST body.
 * The last change id read here is the value InfoStatusRequestListener stores after each status
 * reply, so each call reports back what the previous reply said.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.api.response.StatusResponse;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

import org.springframework.web.client.RestTemplate;

import java.util.HashMap;

/**
 * This is the request object that will make the actual RESTful call to
 * the API given the specified parameters. It then returns an object that is
 * later passed on to the listener.
 * <p>
 * The Object used as a type must match what the API returns.
 */
public class InfoStatusRequest extends BaseRequest<StatusResponse> {

    /**
     * context must be set before loadDataFromNetwork runs, because it supplies the API URL, the
     * package info, the battery broadcast and the database.
     */
    public InfoStatusRequest(Context context) {
        super(StatusResponse.class);
        this.context = context;

        /**
         * Only one retry, after a 2.5 second delay
         */
        setRetryPolicy(new DefaultRetryPolicy(MyHelper.RETRIES_COUNT,
                DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public StatusResponse loadDataFromNetwork() throws Exception {
        String apiUrl = MyHelper.getApiUrl(context);
        Uri.Builder uriBuilder = Uri.parse(
                apiUrl + "info/status"
        ).buildUpon();

        String url = uriBuilder.build().toString();

        /**
         * Placing API params
         */
        HashMap<String, Object> apiParams = new HashMap<>();

        apiParams.put("deviceMake", Build.MANUFACTURER);
        apiParams.put("deviceModel", Build.MODEL);
        apiParams.put("deviceSerialNo", Build.SERIAL);
        apiParams.put("deviceAndroidVersion", Build.VERSION.RELEASE);

        // Fallback sent when the package manager cannot find this app's own package name.
        String appVersion = "not known";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    0
            );
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            // It will yield "not known"
        }
        apiParams.put("deviceAppVersion", appVersion);

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast returns its last Intent
        // without subscribing to later updates.
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        // Multiplying before the division by a double keeps the fraction. Level 45 of scale 100
        // gives 45.0, and level 3 of scale 5 gives 60.0; missing extras fall back to 0 and 100,
        // which gives 0.0.
        double batteryRatio = (level * 100) / (double)scale;

        apiParams.put("deviceBatteryLevel", batteryRatio);
        // Merged after the device fields, so a generic parameter with the same key replaces the
        // value set above.
        apiParams.putAll(MyHelper.getGenericApiParams(context));

        SQLiteDAO dao = new SQLiteDAO(context);
        // A missing or empty option sends 0; otherwise the stored text is parsed as an integer.
        Integer lastChangeId = (!TextUtils.isEmpty(dao.getOption("last_change_id"))) ?
                Integer.parseInt(dao.getOption("last_change_id")) :
                0;
        dao.close();

        apiParams.put("lastChangeId", lastChangeId);

        RestTemplate restTemplate = getRestTemplate();
        return restTemplate.postForObject(
                url,
                apiParams,
                StatusResponse.class
        );
    }
}
