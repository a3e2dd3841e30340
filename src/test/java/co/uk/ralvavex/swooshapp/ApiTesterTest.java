package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWifiInfo;

/** The connection probe that an alarm sets off, and the screen-off timeout from the back office. */
public class ApiTesterTest extends BackOfficeTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The device's part: the alarm the app set goes off. */
    private void alarmGoesOff() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull("no alarm is set", alarm);
        alarms().fireAlarm(alarm);
        host.settle();
    }

    private long probeTime() {
        return (Long) backOffice.probe(1).get("time");
    }

    @Test
    public void theAlarmIsStoppedWithTheScreen() throws Exception {
        settings("WIFIAUTORESETINTERVAL", "60");
        logIn("1111", "Login");
        host.screenOff();
        assertNull(alarms().peekNextScheduledAlarm());
        host.screenOn();
        assertNotNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void theAlarmIsKeptThroughSleepWhenTheBackOfficeSaysSo() throws Exception {
        settings("WIFIAUTORESETINTERVAL", "60", "WIFIRESETONSLEEP", "true");
        logIn("1111", "Login");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        host.screenOff();
        assertEquals(alarm.triggerAtTime, alarms().peekNextScheduledAlarm().triggerAtTime);
        host.screenOn();
        assertEquals("kept, not set again", alarm.triggerAtTime, alarms().peekNextScheduledAlarm().triggerAtTime);

        // Awake, each screen stops the alarm as it goes and the next one sets it afresh.
        step(() -> host.click("Receipts"));
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime > alarm.triggerAtTime);
    }

    @Test
    public void theProbeReportsTheWifiNetworkToTheBackOfficeOnTheAlarm() throws Exception {
        settings("WIFIAUTORESETINTERVAL", "60");
        WifiInfo network = ShadowWifiInfo.newInstance();
        shadowOf(network).setSSID("Bar network");
        shadowOf(network).setFrequency(2437);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(network);
        logIn("1111", "Login");
        long wait = alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue("alarm in " + wait + " ms", wait > 30000 && wait <= 60000);

        long before = probeTime();
        alarmGoesOff();
        assertTrue(probeTime() > before);
        Map<String, Object> probe = backOffice.probe(1);
        assertEquals(probe.toString(), "0|\"Bar network\"|2437", probe.get("resetCount") + "|" + probe.get("ssid") + "|" + probe.get("band"));
    }

    @Test
    public void aFailedProbeClearsTheQueueCyclesWifiAndTriesAgain() throws Exception {
        settings("WIFIAUTORESETINTERVAL", "60", "WIFIAUTORESETTIMEOUT", "5");
        logIn("1111", "Login");
        // The till shows its keyboards once the sync's poll has seen every update done.
        host.settle();
        backOffice.stop();
        // A call the back office never answers stays in the queue and holds up every call after it.
        step(() -> host.click("Lager"));
        step(() -> host.click("OK"));
        assertTrue(host.current() instanceof LoginActivity);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);

        alarmGoesOff();
        assertTrue("Wi-Fi is back on", wifi.isWifiEnabled());
        backOffice.restart();
        // The retry waits WIFIAUTORESETTIMEOUT seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        host.settle();
        Map<String, Object> probe = backOffice.probe(1);
        assertEquals(probe.toString(), "1", probe.get("resetCount"));
        assertNotEquals(probe.toString(), "0", probe.get("resetTime"));

        // The queue was cleared, so logging on goes through.
        host.type("login_code", "1111");
        String screen = step(() -> host.click("Login"));
        assertTrue(screen, host.current() instanceof TillActivity);
        // The retry's success set the counters back and the alarm again.
        alarmGoesOff();
        assertEquals("0", backOffice.probe(1).get("resetCount"));
    }

    @Test
    public void theBackOfficesSleepTimeoutSetsTheScreenOffTimeout() throws Exception {
        settings("MPOSSLEEPTIMEOUT", "120000");
        logIn("1111", "Login");
        assertEquals(120000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }
}
