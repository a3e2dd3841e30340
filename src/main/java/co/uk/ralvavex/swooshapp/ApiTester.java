/*
 * Checks whether the API answers when a broadcast arrives and, if it does not, toggles Wi-Fi and
 * retries once after a set delay. onReceive reads the API URL and the WIFIAUTORESETTIMEOUT
 * setting, then sends a "test_connection" HttpStatusRequest whose listener records failures in the
 * resetTime and resetCount options. A first failure cancels pending requests, clears stored API
 * calls, turns Wi-Fi off and on and schedules timerRunnable, whose retry uses a fallback listener.
 * The fallback's failure, or any success, stops the SpiceManager and restarts the alarm.
 */
package co.uk.ralvavex.swooshapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import co.uk.ralvavex.swooshapp.api.HttpStatusRequest;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.HttpStatus;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Calendar;

public class ApiTester extends BroadcastReceiver {

    protected String apiUrl;
    protected SpiceManager spiceManager;
    /**
     * Milliseconds to wait after a Wi-Fi reset; set in onReceive before any retry can be
     * scheduled.
     */
    protected Integer wifiAutoResetTimeout;
    /**
     * Kept from onReceive so timerRunnable can build its retry request later.
     */
    protected Context context;

    public ApiTester() {
        this.spiceManager = new SpiceManager(JsonSpiceService.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        spiceManager.start(context);
        final SQLiteDAO dao = new SQLiteDAO(context);
        this.apiUrl = MyHelper.getApiUrl(context);
        String timeoutFromSettings = dao.getSettingValue("WIFIAUTORESETTIMEOUT");
        dao.close();

        if (TextUtils.isEmpty(timeoutFromSettings)) {
            this.wifiAutoResetTimeout = 5000;
        } else {
            // The setting is in seconds: "10" becomes 10000 ms, while a blank or missing value
            // uses 5000 ms.
            this.wifiAutoResetTimeout = Integer.parseInt(timeoutFromSettings) * 1000;
        }

        HttpStatusRequest httpStatusRequest = new HttpStatusRequest(context, this.apiUrl, "test_connection");
        // false marks the first attempt, so its failure takes the Wi-Fi reset path.
        spiceManager.execute(httpStatusRequest, null, -1L,
                new ApiStatusRequestListener(context,false));
    }

    Handler timeHandler = new Handler();

    /**
     * Posted once after a reset; it repeats the check with fallBackCall true, so a second failure
     * restarts the alarm instead of resetting Wi-Fi again.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            HttpStatusRequest httpStatusRequest = new HttpStatusRequest(context, apiUrl, "test_connection");
            spiceManager.execute(httpStatusRequest, null, -1L,
                    new ApiStatusRequestListener(context,true));
        }
    };

    public class ApiStatusRequestListener implements RequestListener<HttpStatus> {

        Context context;
        boolean fallBackCall;

        public ApiStatusRequestListener(Context context,boolean isFallBackCall) {
            this.context = context;
            this.fallBackCall = isFallBackCall;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            final SQLiteDAO dao = new SQLiteDAO(context);
            long resetTime = Long.parseLong(dao.getOption("resetTime"));
            int resetCount = Integer.parseInt(dao.getOption("resetCount"));
            // A resetTime of 0 means no failure has been recorded since the last success. The
            // first failure stamps the time and sets the count to 1, and later failures only
            // increment the count.
            if (resetTime == 0) {
                Calendar cal = Calendar.getInstance();
                // Local wall-clock seconds: epoch milliseconds plus the zone and daylight offsets,
                // divided by 1000.
                long now = (cal.getTime().getTime() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 1000L;
                dao.updateOption("resetTime", "" + now);
                dao.updateOption("resetCount", "1");
            } else {
                dao.updateOption("resetCount", "" + (resetCount + 1));
            }
            if (!this.fallBackCall) {
                spiceManager.cancelAllRequests();

                //if it's not the fall back try to reset the wifi
                dao.deleteApiCalls();

                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifi.setWifiEnabled(false);
                wifi.setWifiEnabled(true);

                // The retry waits for wifiAutoResetTimeout so Wi-Fi has time to reconnect.
                timeHandler.postDelayed(timerRunnable, wifiAutoResetTimeout);
            } else {
                spiceManager.shouldStop();
                MyHelper.startAlarm(context);
            }

            dao.close();
        }

        @Override
        public void onRequestSuccess(HttpStatus o) {
            spiceManager.shouldStop();

            final SQLiteDAO dao = new SQLiteDAO(context);
            // Success clears both counters, so the next failure starts a new run at count 1.
            dao.updateOption("resetTime", "0");
            dao.updateOption("resetCount", "0");
            dao.close();
            MyHelper.startAlarm(context);
        }
    }
}
