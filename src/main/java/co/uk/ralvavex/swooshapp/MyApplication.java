package co.uk.ralvavex.swooshapp;

import android.app.Application;

import com.pax.dal.IDAL;
import terminal.Terminal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application state shared by the screens: the button lock, the screen-off flag, a background
 * executor, and the terminal's hardware access layer (printer and scanner).
 */
public class MyApplication extends Application {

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

    /**
     * The terminal's hardware access layer (printer and scanner).
     */
    public static IDAL getDal() {
        return Terminal.getDal();
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }
}
