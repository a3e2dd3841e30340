package co.uk.ralvavex.swooshapp;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.pax.dal.IDAL;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application state shared by the screens: the button lock, the screen-off flag, a background
 * executor, and the terminal's hardware access layer (printer and scanner).
 */
public class MyApplication extends Application {

    private static Context appContext;
    private static IDAL dal;

    /**
     * Set while a button's action is running, so further presses are ignored until it is cleared.
     */
    public boolean disableButtonPress = false;
    /**
     * Set in BaseActivity.onPause when the screen was off (locked or asleep).
     */
    public boolean screenOff = false;

    /**
     * One thread, so jobs such as printing run one after another, in order.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    /**
     * The terminal's hardware access layer, fetched on first use. Null if the terminal SDK could
     * not provide it.
     */
    public static synchronized IDAL getDal() {
        if (dal == null) {
            try {
                dal = NeptuneLiteUser.getInstance().getDal(appContext);
            } catch (Exception e) {
                Log.e(MyHelper.TAG, "Terminal hardware not available. " + e.getMessage());
            }
        }
        return dal;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }
}
