// The host's part of running the till app under Robolectric, which stands in for the Android device
// here: a Wi-Fi network whose address is on loopback, the write-settings permission granted as a
// user would on the system screen, the permissions the app asks for allowed as a user would,
// JsonSpiceService bound as Android binds a declared service, the activities the app starts brought
// up in turn, the main looper run while requests and background tasks are in flight, the app's
// alarms fired when they are due, and the screen shown (texts of visible views, a PNG of the window).
// It is no part of the app.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import co.uk.ralvavex.swooshapp.JsonSpiceService;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.octo.android.robospice.SpiceService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import terminal.CardPaymentApp;

public class Host {

    /** The address the host's Wi-Fi network gives this device: 127.0.0.1, little-endian as DhcpInfo holds it. */
    static final int LOOPBACK = 0x0100007f;

    private final Application app = RuntimeEnvironment.getApplication();
    private final LinkedList<Screen> stack = new LinkedList<>();
    private String lastToast;
    private final JsonSpiceService service;

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Screen parent;
        int requestCode = -1;
        Intent intent;
    }

    public Host() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = LOOPBACK;
        dhcp.gateway = LOOPBACK;
        dhcp.netmask = 0x000000ff;
        // Another network when the start gives one (stubs/till-network.sh): this device's address
        // and the netmask, as dotted quads, taken into DhcpInfo's little-endian form.
        String address = System.getProperty("host.wifi.address");
        String netmask = System.getProperty("host.wifi.netmask");
        if (address != null && netmask != null) {
            String[] addressParts = address.split("\\.");
            String[] netmaskParts = netmask.split("\\.");
            dhcp.ipAddress = 0;
            dhcp.netmask = 0;
            for (int i = 3; i >= 0; i--) {
                dhcp.ipAddress = dhcp.ipAddress << 8 | Integer.parseInt(addressParts[i]);
                dhcp.netmask = dhcp.netmask << 8 | Integer.parseInt(netmaskParts[i]);
            }
            dhcp.gateway = dhcp.ipAddress;
        }
        shadowOf(wifi).setDhcpInfo(dhcp);

        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        // A device always holds the battery's last sticky broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // What ML Kit's start-up provider does when the app's process starts.
        MlKitContext.initializeIfNeeded(app);

        service = Robolectric.buildService(JsonSpiceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JsonSpiceService.class),
                service.onBind(new Intent(app, JsonSpiceService.class)));
        // Android calls onServiceDisconnected only when the service's process dies, not on unbind.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);

        // The card payment app installed on the terminal (a stand-in), found by the intent it answers.
        Intent cardApp = CardPaymentApp.address();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cardApp.getComponent());
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cardApp.getComponent(), new IntentFilter(cardApp.getAction()));
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        settle();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.getLast().controller.get();
    }

    private void start(Intent intent, Screen parent, int requestCode) {
        if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            if (parent != null && CardPaymentApp.address().getComponent().equals(intent.getComponent())) {
                Intent answer = CardPaymentApp.transact(intent);
                System.out.println("(the card payment app answers " + (answer == null ? "cancelled" : answer.getStringExtra("result")) + ")");
                shadowOf(parent.controller.get()).receiveResult(intent, answer != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
                return;
            }
            if (parent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                // The system's permission dialog, where the user taps Allow.
                String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                int[] results = new int[names.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                shadowOf(app).grantPermissions(names);
                System.out.println("(the user allows " + String.join(", ", names) + ")");
                shadowOf(parent.controller.get()).receiveResult(intent, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                return;
            }
            System.out.println("(outside the app: " + intent + ")");
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.removeLast());
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (Screen s : stack) {
                if (s.controller.get().getClass() == type) {
                    while (stack.getLast() != s) {
                        close(stack.removeLast());
                    }
                    stack.removeLast();
                    close(s);
                    break;
                }
            }
        }
        System.out.println("(opens " + type.getSimpleName() + ")");
        Screen below = stack.isEmpty() ? null : stack.getLast();
        if (below != null) {
            below.controller.pause();
        }
        Screen screen = new Screen();
        screen.intent = intent;
        screen.parent = parent;
        screen.requestCode = requestCode;
        screen.controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(screen);
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.stop();
        }
    }

    private void close(Screen s) {
        Activity a = s.controller.get();
        System.out.println("(closes " + a.getClass().getSimpleName() + ")");
        if (!a.isDestroyed()) {
            s.controller.pause().stop().destroy();
        }
    }

    /** Brings up what the app started and takes down what it finished; true when anything changed. */
    private boolean follow() {
        boolean changed = false;
        // Every start, from a screen or not, is queued once here; a result goes to the screen in front.
        ShadowActivity.IntentForResult next;
        while (!stack.isEmpty() && (next = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            start(next.intent, stack.getLast(), next.requestCode);
            changed = true;
        }
        shadowOf(app).clearNextStartedActivities();
        for (Screen s : new ArrayList<>(stack)) {
            Activity a = s.controller.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                boolean top = s == stack.getLast();
                stack.remove(s);
                close(s);
                if (s.parent != null && s.requestCode >= 0 && stack.contains(s.parent)) {
                    ShadowActivity shadow = shadowOf(a);
                    shadowOf(s.parent.controller.get()).receiveResult(s.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                if (top && !stack.isEmpty()) {
                    stack.getLast().controller.restart().resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Runs the main looper in step with the clock, following the screens the app opens, until
     * nothing has happened for half a second (or twenty seconds have passed).
     */
    public void settle() {
        long start = System.currentTimeMillis();
        long last = start;
        long quietSince = start;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() - start < 20000) {
            long now = System.currentTimeMillis();
            boolean busy = !main.isIdle();
            main.idleFor(Duration.ofMillis(now - last));
            last = now;
            busy |= alarmsGoOff();
            busy |= follow() || requestsInFlight() || backgroundTasksRunning();
            if (busy) {
                quietSince = now;
            } else if (now - quietSince > 500) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The device's alarm manager: the app's alarms whose time has come go off; true when one did. */
    private boolean alarmsGoOff() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        boolean fired = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
                fired = true;
            }
        }
        return fired;
    }

    /** True while the request service holds requests that have not yet been answered. */
    private boolean requestsInFlight() {
        try {
            java.lang.reflect.Field pending = SpiceService.class.getDeclaredField("currentPendingRequestCount");
            pending.setAccessible(true);
            return pending.getInt(service) > 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True while an AsyncTask (such as a keyboard read from the database) or a timer is queued or running. */
    private static boolean backgroundTasksRunning() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            return true;
        }
        // A java.util.Timer (such as the one that waits for the database sync) until it is cancelled.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** The window roots that belong to the screen in front: its own window, then its dialogs. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity top = current();
        if (top == null) {
            return roots;
        }
        // The screen's own window and its dialogs carry the activity's token.
        Object token = top.getWindow().getAttributes().token;
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.isShown() && root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) root.getLayoutParams()).token == token) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** The texts of the visible views, screen by screen, and a toast shown since the last look. */
    public String screenText() {
        StringBuilder text = new StringBuilder();
        Activity top = current();
        text.append("[").append(top == null ? "no screen" : top.getClass().getSimpleName()).append("]\n");
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            text.append(i == 0 ? "" : "--- dialog ---\n");
            texts(roots.get(i), text);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            text.append("(toast) ").append(toast).append('\n');
        }
        lastToast = toast;
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            CharSequence shown = t.getText().length() == 0 && t instanceof EditText ? "(" + t.getHint() + ")" : t.getText();
            if (shown != null && shown.length() > 0 && !"(null)".contentEquals(shown)) {
                text.append(view instanceof EditText ? "[" + shown + "]" : shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), text);
            }
        }
    }

    /** Saves a picture of the screen in front, its dialogs drawn over it where the window manager puts them. */
    public void savePng(File file) throws IOException {
        List<View> roots = roots();
        if (roots.isEmpty()) {
            return;
        }
        View window = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        window.draw(canvas);
        for (View dialog : roots.subList(1, roots.size())) {
            canvas.drawColor(0x80000000);
            int save = canvas.save();
            canvas.translate((window.getWidth() - dialog.getWidth()) / 2f, (window.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restoreToCount(save);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the visible view that shows this text (a row of a list is tapped as a list item), the topmost window first. */
    public void click(String label) {
        View view = find(label);
        if (view == null) {
            throw new IllegalArgumentException("Nothing on the screen shows \"" + label + "\"");
        }
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView && !v.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        view.performClick();
    }

    /** Types text into the entry field with this id name, replacing what it held. */
    public void type(String idName, String text) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View field = roots.get(i).findViewById(id);
            if (field instanceof EditText) {
                ((EditText) field).setText(text);
                return;
            }
        }
        throw new IllegalArgumentException("No entry field " + idName + " on the screen");
    }

    /** The view that shows this text, the topmost window first; in each, one that takes a tap before one that doesn't. */
    public View find(String label) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), label, true);
            if (found == null) {
                found = find(roots.get(i), label, false);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String label, boolean tappable) {
        if (!view.isShown()) {
            return null;
        }
        // An entry field shows what is typed into it, not something to tap.
        if (view instanceof TextView && !(view instanceof EditText) && label.contentEquals(((TextView) view).getText())
                && (!tappable || takesTap(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label, tappable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** True for a view that click taps: it or a view around it is clickable, or it is in a row of a list. */
    private static boolean takesTap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.getParent() instanceof AdapterView) {
                return true;
            }
        }
        return false;
    }

    /** The power key: the screen goes off, and the screen in front is paused and stopped. */
    public void screenOff() {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        stack.getLast().controller.pause().stop();
    }

    /** The power key again: the screen comes on, and the screen in front comes back. */
    public void screenOn() {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        stack.getLast().controller.restart().resume();
        settle();
    }

    /** The power key: the screen goes off, or comes on again. */
    public void power() {
        if (((PowerManager) app.getSystemService(Context.POWER_SERVICE)).isInteractive()) {
            screenOff();
        } else {
            screenOn();
        }
    }

    /** A key of the device, such as the scan key (F8) or the camera key, pressed on the window in front. */
    public void key(int keyCode) {
        List<View> roots = roots();
        if (roots.isEmpty()) {
            return;
        }
        View window = roots.get(roots.size() - 1);
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The Back key: a dialog in front takes it, else the screen. */
    public void back() {
        if (roots().size() > 1) {
            key(KeyEvent.KEYCODE_BACK);
        } else if (current() != null) {
            current().onBackPressed();
        }
    }
}
