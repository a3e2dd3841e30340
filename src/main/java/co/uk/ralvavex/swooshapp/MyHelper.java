/*
 * Shared static helpers for the till screens. They map RoboSpice request failures to internal
 * error codes and to dialogs or a return to login. They read and write options and queued API
 * calls through a SQLiteDAO that each helper opens and closes itself. They also apply stored key
 * states to till buttons, check connectivity and schedule the one-shot alarm that broadcasts to
 * ApiTester. prepopulateTables seeds the sizing options that ManagerActivity later reads as
 * percentages.
 */
package co.uk.ralvavex.swooshapp;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.widget.GridLayout;
import android.widget.TabHost;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import co.uk.ralvavex.swooshapp.api.BaseRequestListener;
import co.uk.ralvavex.swooshapp.api.params.NextParam;
import co.uk.ralvavex.swooshapp.api.response.ErrorResponse;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.ApiCall;
import co.uk.ralvavex.swooshapp.model.KeyState;
import co.uk.ralvavex.swooshapp.model.KeyboardSizing;
import co.uk.ralvavex.swooshapp.ui.TillButton;

import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class MyHelper {
    public static String TAG = "#### SwooshApp ####";
    /**
     * Request code shared by startAlarm and stopAlarm; the same code and intent are needed so
     * stopAlarm finds the pending intent that startAlarm created.
     */
    public static int ALARM_ID = 519123;

    /**
     * Static class attributes
     */
    public static final int INVALID_AUTHENTICATION = 401; // 401, unauthorized
    public static final int LOGGED_OFF = 404;
    public static final int INVALID_SERVER_LEVEL = 403; // if you don't have the correct level on the server
    public static final int INVALID_REQUEST = 400; // if the request data is wrong, invalid
    public static final int SERVER_DOWN = 408; // server cannot be reached
    public static final int NETWORK_DOWN = 410; // network is down
    public static final int GENERIC_ERROR = 420; // generic error

    public static final String PREFS_NAME = "SwooshPrefs";
    public static final int RETRIES_COUNT = 1;


    /**
     * Reads the HTTP status only when the cause is an HttpClientErrorException (4xx); any other
     * status there becomes GENERIC_ERROR, e.g. 409 gives 420.
     */
    public static int getErrorCode(SpiceException spiceException) {
        int exceptionStatusCode;

        if (spiceException.getCause() instanceof HttpClientErrorException) {
            HttpClientErrorException httpClientErrorException = (HttpClientErrorException) spiceException.getCause();
            if (httpClientErrorException.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                exceptionStatusCode = INVALID_AUTHENTICATION;
            } else if (httpClientErrorException.getStatusCode().equals(HttpStatus.NOT_FOUND)) {
                exceptionStatusCode = LOGGED_OFF;
            } else if (httpClientErrorException.getStatusCode().equals(HttpStatus.BAD_REQUEST)) {
                exceptionStatusCode = INVALID_REQUEST;
            } else if (httpClientErrorException.getStatusCode().equals(HttpStatus.FORBIDDEN)) {
                exceptionStatusCode = INVALID_SERVER_LEVEL;
            } else if (httpClientErrorException.getStatusCode().equals(HttpStatus.GONE)) {
                // A 410 Gone reply is treated the same as a lost connection.
                exceptionStatusCode = NETWORK_DOWN;
            } else {
                exceptionStatusCode = GENERIC_ERROR;
            }
        } else if (spiceException instanceof NoNetworkException) {
            exceptionStatusCode = NETWORK_DOWN;
        } else if (spiceException instanceof NetworkException) {
            exceptionStatusCode = SERVER_DOWN;
        } else {
            exceptionStatusCode = GENERIC_ERROR;
        }

        return exceptionStatusCode;
    }

    public static void manageErrorResponse(final AppCompatActivity activity, SpiceException ex, String message) {
        // Delegates with a null listener, so any next action taken from the error body runs
        // without a request listener.
        manageErrorResponse(activity, ex, null, message);
    }

    /**
     * First tries a server error body: if it parses as ErrorResponse, its next action runs and no
     * dialog is shown. Otherwise it falls back to the code-based handling below. For example, a
     * 5xx reply is not an HttpClientErrorException and is not a network exception, so it becomes
     * GENERIC_ERROR and shows the caller's message.
     */
    public static void manageErrorResponse(final AppCompatActivity activity, SpiceException ex, BaseRequestListener listener, String message) {
        Boolean generic = true;
        String errorBody;

        if (ex.getCause() instanceof HttpClientErrorException) {
            HttpClientErrorException exception = (HttpClientErrorException) ex.getCause();
            errorBody = exception.getResponseBodyAsString();
            if (!TextUtils.isEmpty(errorBody)) {
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON fields are ignored, so extra fields in the error body don't force
                // the generic path.
                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {
                    ErrorResponse response = mapper.readValue(errorBody, ErrorResponse.class);
                    response.getNextAction().execute(activity, listener);
                    generic = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        if (generic) {

            int errorCode = getErrorCode(ex);

            if (errorCode == INVALID_REQUEST) {

                message = "Invalid request.";

            } else if (errorCode == INVALID_AUTHENTICATION) {

                message = "Your device ID is not valid.";

            } else if (errorCode == LOGGED_OFF) {

                // has to login again
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                // Returns before the shared dialog at the end, so a 404 only sends the user to
                // login and shows nothing.
                return;

            } else if (getErrorCode(ex) == INVALID_SERVER_LEVEL) {

                message = "Not enough privileges.";

            } else if (getErrorCode(ex) == SERVER_DOWN) {

                TypedValue dummyFormat = new TypedValue();
                activity.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, dummyFormat, true);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setMessage("Unable to contact Polaris POS service.").setNegativeButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // On OK the user is sent to login, except from the login or
                                // settings screens, where they can still correct the server
                                // address.
                                if (!(activity instanceof LoginActivity) && !(activity instanceof SettingsActivity)) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    activity.startActivity(intent);
                                }

                            }
                        }
                ).setIcon(dummyFormat.resourceId).setTitle("An error occurred");

                Dialog dialogFinal = builder.create();
                dialogFinal.show();

                return;

            } else if (getErrorCode(ex) == NETWORK_DOWN) {

                TypedValue dummyFormat = new TypedValue();
                activity.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, dummyFormat, true);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setMessage(activity.getResources().getString(R.string.network_problem)).setNegativeButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Unlike the server-down case, the settings screen also goes back
                                // to login here.
                                if (!(activity instanceof LoginActivity)) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    activity.startActivity(intent);
                                }

                            }
                        }
                ).setIcon(dummyFormat.resourceId).setTitle("An error occurred");

                Dialog dialogFinal = builder.create();
                dialogFinal.show();

                return;
            }


            // Reached for 400, 401, 403 and GENERIC_ERROR; only the first three replace the
            // caller's message, and dismissing does nothing more.
            TypedValue dummyFormat = new TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, dummyFormat, true);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(message).setNegativeButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    }
            ).setIcon(dummyFormat.resourceId).setTitle("An error occurred");

            Dialog dialogFinal = builder.create();
            dialogFinal.show();

        }
    }


    /**
     * Same mapping as manageErrorResponse but text only: for LOGGED_OFF and GENERIC_ERROR the
     * caller's message is returned unchanged.
     */
    public static String getErrorMessage(SpiceException ex, String message) {
        int errorCode = getErrorCode(ex);

        if (errorCode == INVALID_REQUEST) {
            message = "Invalid request.";
        } else if (errorCode == INVALID_AUTHENTICATION) {
            message = "Your device ID is not valid.";
        } else if (getErrorCode(ex) == INVALID_SERVER_LEVEL) {
            message = "Not enough privileges.";
        } else if (getErrorCode(ex) == NETWORK_DOWN) {
            message = "Network is down!";
        } else if (getErrorCode(ex) == SERVER_DOWN) {
            message = "Unable to contact Polaris POS service.";
        }

        return message;
    }


    public static String getDeviceId(Context context) {
        SQLiteDAO dao = new SQLiteDAO(context);
        String deviceId = dao.getOption("deviceId");
        dao.close();

        return deviceId;
    }

    public static String getApiUrl(Context context) {
        SQLiteDAO dao = new SQLiteDAO(context);
        String apiUrl = dao.getOption("api_url");
        dao.close();

        if (!TextUtils.isEmpty(apiUrl) && !"/".equals(apiUrl.substring(apiUrl.length() - 1))) {
            apiUrl += "/";
        }

        if (!TextUtils.isEmpty(apiUrl) && !apiUrl.startsWith("http://") && !apiUrl.startsWith("https://")) {
            apiUrl = "http://" + apiUrl;
        }

        return apiUrl;
    }

    /**
     * Reads the stored name and value pair as one NextParam; clearNextParam deletes the same two
     * option keys.
     */
    public static NextParam getNextParam(Context context) {
        NextParam param = new NextParam();

        SQLiteDAO dao = new SQLiteDAO(context);
        String name = dao.getOption("nextParamName");
        String value = dao.getOption("nextParamValue");

        dao.close();

        param.setName(name);
        param.setValue(value);

        return param;
    }

    public static void clearNextParam(Context context) {
        SQLiteDAO dao = new SQLiteDAO(context);
        dao.deleteOption("nextParamName");
        dao.deleteOption("nextParamValue");
        dao.close();
    }

    /**
     * Queues the call with its params as JSON and status "pending"; if serialization throws,
     * nothing is stored but the DAO is still closed.
     */
    public static void storeApiCall(Context context, ApiCall call) {
        SQLiteDAO dao = new SQLiteDAO(context);
        ObjectMapper mapper = new ObjectMapper();
        try {
            dao.addApiCall(call.getRequestClass(), mapper.writeValueAsString(call.getApiParams()), call.getCallType(), "pending");
        } catch (IOException e) {
            e.printStackTrace();
        }
        dao.close();
    }


    public static void displayAlert(final AppCompatActivity activity, String message) {
        TypedValue dummyFormat = new TypedValue();
        // The theme's alert icon attribute is resolved to a resource id for setIcon.
        activity.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, dummyFormat, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(message).setNegativeButton(android.R.string.ok,
                (dialog, id) -> {
                }
        ).setIcon(dummyFormat.resourceId).setTitle("Please notice");

        Dialog dialogFinal = builder.create();
        dialogFinal.show();
    }

    /**
     * Same dialog as displayAlert, but the caller's listener runs when OK is pressed.
     */
    public static void displayAlertWithAction(final AppCompatActivity activity, String message, DialogInterface.OnClickListener listener) {
        TypedValue dummyFormat = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, dummyFormat, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(message).setNegativeButton(android.R.string.ok,
                listener
        ).setIcon(dummyFormat.resourceId).setTitle("Please notice");

        Dialog dialogFinal = builder.create();
        dialogFinal.show();
    }


    /**
     * Finds the key grid by tag for the fragment's type and gives each TillButton the first
     * matching stored state, or clears its old state. Non-button children are skipped. It returns
     * early for a null fragment, another fragment type or a grid not found.
     */
    public static void applyKeyStates(Fragment fragment) {
        if (fragment == null) return;

        SQLiteDAO dao = new SQLiteDAO(fragment.getActivity());
        ArrayList<KeyState> keyStates = dao.getKeyStates();
        dao.close();

        GridLayout gridLayout = null;

        if (fragment instanceof FragmentFunctionKeys) {
            gridLayout = (GridLayout) fragment.getActivity().findViewById(R.id.function_keys_grid_container).findViewWithTag("functionsKeyboardGrid");
        } else if (fragment instanceof FragmentSellingKeys) {
            TabHost tabHost = (TabHost) fragment.getActivity().findViewById(android.R.id.tabhost);
            if (tabHost != null) {
                // setup() is needed on a TabHost found by findViewById before its tab content view
                // is used.
                tabHost.setup();
                gridLayout = (GridLayout) tabHost.getTabContentView().findViewWithTag("tabGrid");
            }
        }

        if (gridLayout == null) return;

        int count = gridLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            if (gridLayout.getChildAt(i) instanceof TillButton) {
                TillButton button = (TillButton) gridLayout.getChildAt(i);

                // the first matching state is applied
                boolean found = false;
                for (KeyState keyState : keyStates) {
                    if (!button.getKey().shouldApplyState(keyState)) continue;

                    button.setState(keyState);
                    // postInvalidate asks for a redraw from any thread, so the new state appears
                    // on screen.
                    button.postInvalidate();
                    found = true;
                    break;
                }

                // if nothing found remove the state if it exists
                if (!found && button.getState() != null) {
                    button.resetKeyState();
                    button.postInvalidate();
                }
            }
        }
    }


    public static boolean checkNetworkAvailability(final AppCompatActivity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // Only Wi-Fi or Ethernet count as online; a mobile-data connection is treated as offline.
        boolean isConnected = activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) && activeNetwork.isConnectedOrConnecting();

        if (!isConnected) {
            // notify user you are not online
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getResources().getString(R.string.network_problem)).setNegativeButton(android.R.string.ok,
                    (dialog, id) -> {
                    }
            ).setTitle("Warning");

            final AlertDialog dialog = builder.create();

            // Runs on any dismissal, not only OK, and sends the user to login unless already
            // there. The method has already returned false by then, because show() does not block.
            dialog.setOnDismissListener(dialog1 -> {
                if (!(activity instanceof LoginActivity)) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
            });

            dialog.show();

            return false;
        }

        return true;
    }

    /**
     * Returns a new map that holds only deviceId, which may be null if the option is not stored.
     */
    public static Map<String, String> getGenericApiParams(Context context) {
        Map<String, String> params = new HashMap<>();

        SQLiteDAO dao = new SQLiteDAO(context);
        String deviceId = dao.getOption("deviceId");
        dao.close();

        params.put("deviceId", deviceId);

        return params;
    }


    public static void startAlarm(Context context) {
        SQLiteDAO dao = new SQLiteDAO(context);
        String timerSeconds = dao.getSettingValue("WIFIAUTORESETINTERVAL");
        dao.close();

        // The setting is in seconds; an empty value or 0 turns the alarm off instead of scheduling
        // it. A non-numeric value makes parseInt throw.
        if (TextUtils.isEmpty(timerSeconds) || Integer.parseInt(timerSeconds) == 0) {
            stopAlarm(context);
            return;
        }

        Intent intent = new Intent(context, ApiTester.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_ID, intent, PendingIntent.FLAG_IMMUTABLE);
        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // For example, 30 seconds gives 30000 ms; values above 2147483 seconds do not fit in the
        // int product.
        int timerMs = Integer.parseInt(timerSeconds) * 1000;

        // A one-shot exact alarm on wall-clock time; RTC does not wake a sleeping device, and
        // nothing here repeats it.
        am.setExact(AlarmManager.RTC, System.currentTimeMillis() + timerMs, pendingIntent);
    }

    public static void stopAlarm(Context context) {
        Intent intent = new Intent(context, ApiTester.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_ID, intent, PendingIntent.FLAG_IMMUTABLE);
        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels both the scheduled alarm and the PendingIntent itself; any exception is only
        // logged.
        try {
            am.cancel(pendingIntent);
            pendingIntent.cancel();
        } catch (Exception e) {
            Log.e(TAG, "AlarmManager update was not canceled. " + e.toString());
        }
    }

    /**
     * Seeds the options table with "system" rows: a firstRun flag and the four keyboard sizing
     * defaults from KeyboardSizing. ManagerActivity parses poFuncHeight and lsFuncHeight as
     * percentages.
     */
    public static void prepopulateTables(SQLiteDatabase db) {

        // first run, insert firstRun=yes option
        ContentValues values = new ContentValues();
        values.put("key", "firstRun");
        values.put("value", "yes");
        values.put("type", "system");
        db.insert("options", null, values);

        KeyboardSizing sizing = new KeyboardSizing();


        // PO/Tablet Functions Keyboard Height (% of total app height)
        values.clear();
        values.put("key", "poFuncHeight");
        values.put("value", sizing.getPoFuncHeight());
        values.put("type", "system");
        db.insert("options", null, values);


        // PO/Tablet Selling Keyboard Height (% of total app height)
        values.clear();
        values.put("key", "poSellHeight");
        values.put("value", sizing.getPoSellHeight());
        values.put("type", "system");
        db.insert("options", null, values);

        // LS Functions Keyboard Height (% of total app height)
        values.clear();
        values.put("key", "lsFuncHeight");
        values.put("value", sizing.getLsFuncHeight());
        values.put("type", "system");
        db.insert("options", null, values);


        // LS Selling Keyboard Width
        values.clear();
        values.put("key", "lsSellWidth");
        values.put("value", sizing.getLsSellWidth());
        values.put("type", "system");
        db.insert("options", null, values);
    }

    /**
     * True if at least one display is in any state other than STATE_OFF, dozing included; with no
     * displays it stays false.
     */
    public static boolean isScreenOn(Context context) {
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        boolean screenOn = false;
        for (Display display : dm.getDisplays()) {
            if (display.getState() != Display.STATE_OFF) {
                screenOn = true;
            }
        }
        return screenOn;
    }
}
