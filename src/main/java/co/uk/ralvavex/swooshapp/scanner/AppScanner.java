/*
 * Reads one barcode at a time from the device's scanner hardware and passes its text to a listener
 * on the main thread. scan() stores the listener and starts a background thread that runs the
 * shared runnable. That runnable opens the scanner and waits on a timed read. A result is posted
 * to a handler on the main looper, which clears the busy flag and calls the listener. The
 * listenForScan flag is shared by both threads and stops a second read from starting while one is
 * still pending.
 */
package co.uk.ralvavex.swooshapp.scanner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import co.uk.ralvavex.swooshapp.MyApplication;
import co.uk.ralvavex.swooshapp.MyHelper;

import com.pax.dal.IScannerHw;
import com.pax.dal.entity.ScanResult;
import com.pax.dal.exceptions.ScannerHwDevException;

public class AppScanner {

    public static final int INT_WHAT = 0;
    private static AppScanner appScanner;
    private IScannerHw mIScannerHw;
    private ScanCompleteListener scanCompleteListener;
    /**
     * Set by scan() and cleared on timeout, error or delivery; while it is true, further scan()
     * calls only replace the listener.
     */
    private boolean listenForScan = false;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mIScannerHw != null) {
                try {
                    mIScannerHw.open();
                    ScanResult scanResult = mIScannerHw.read(10 * 1000);// 10s
                    if (Thread.interrupted() || scanResult == null) {
                        // Nothing read in time: the next scan() starts a new read.
                        listenForScan = false;
                        return;
                    }
                    // The flag stays set until the handler runs, so no new read can start before
                    // this result is delivered.
                    Message.obtain(handler, INT_WHAT, scanResult).sendToTarget();
                } catch (ScannerHwDevException e) {
                    Log.d(MyHelper.TAG, "run: error with scan");
                    listenForScan = false;
                    e.printStackTrace();
                }
            }
        }
    };
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cleared before the listener runs, so a listener that calls scan() again starts a
            // fresh read.
            listenForScan = false;
            switch (msg.what) {
                case INT_WHAT:
                    ScanResult scanResult = (ScanResult) msg.obj;
                    if (scanResult != null) {
                        Log.d(MyHelper.TAG, "AppScaner code: " + scanResult.getContent());
                        if (scanCompleteListener != null) {
                            scanCompleteListener.onScan(scanResult.getContent());
                        }
                    }
                    break;
            }
        }
    };

    private AppScanner() {
        this.mIScannerHw = MyApplication.getDal().getScannerHw();
    }

    public static AppScanner getInstance() {
        if (appScanner == null) {
            appScanner = new AppScanner();
        }
        return appScanner;
    }

    /**
     * The listener is replaced even while a read is in progress, so the latest caller receives the
     * pending result. Without scanner hardware nothing starts and the listener is never called.
     */
    public void scan(ScanCompleteListener scanCompleteListener) {
        this.scanCompleteListener = scanCompleteListener;
        if (!listenForScan && mIScannerHw != null) {
            listenForScan = true;
            new Thread(runnable).start();
        }
    }

    public interface ScanCompleteListener {
        public void onScan(String content);
    }
}
