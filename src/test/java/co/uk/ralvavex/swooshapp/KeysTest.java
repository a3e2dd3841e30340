/*
 * Exercises the till's keys against the stub back office: code elevation on restricted keys and
 * manager sign-on, bill printing to a local printer file or at the back office, the web page key
 * and its browser buttons, scanner and camera reads into a number prompt, and the states shown on
 * the keys. The scanner, camera and printer go through the system properties till.scanner.code,
 * till.camera.code and till.printer.out. A test may set them, and the @After clears all three so
 * none reaches the next test. Most tests start with till(), which logs on and waits for the Lager
 * and More keys.
 */
package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import co.uk.ralvavex.swooshapp.db.SQLiteHelper;
import co.uk.ralvavex.swooshapp.ui.TillButton;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** The keys of the till screen: access, bill print, web, scanning and the key states. */
public class KeysTest extends BackOfficeTest {

    @After
    public void takeCodesAway() {
        System.clearProperty("till.scanner.code");
        System.clearProperty("till.camera.code");
        System.clearProperty("till.printer.out");
    }

    // ---- Access --------------------------------------------------------------------------------

    @Test
    public void aRestrictedKeyAsksForAHigherCodeAndRunsOnceGranted() {
        // Void all is restricted for 1111: it opens a keypad prompt instead of the Void all items?
        // confirmation.
        till("1111");
        step(() -> host.click("Lager"));
        String screen = step(() -> host.click("Void all"));
        assertTrue(screen, screen.contains("--- dialog ---") && screen.contains("Enter"));

        // keypad presses the prompt's digit keys by their ids and then Enter; 2222 grants the
        // level, so the key runs and asks to confirm.
        screen = keypad("2222");
        assertTrue(screen, screen.contains("Void all items?"));
        screen = step(() -> host.click("OK"));
        // After the void, the roll has no Lager line and the total reads 0.00.
        assertFalse(screen, screen.contains("Lager\nTotal"));
        assertTrue(screen, screen.contains("Total\n0.00"));
    }

    @Test
    public void aCodeThatIsUnknownOrLacksTheKeysLevelDoesNotRunTheKey() {
        till("1111");
        step(() -> host.click("Lager"));
        step(() -> host.click("Void all"));
        // 8642 is answered as unrecognised, and dismissing the message leaves the key unrun.
        String screen = keypad("8642");
        assertTrue(screen, screen.contains("That code is not recognised."));
        step(() -> host.click("OK"));

        // Dan's level shares no bit with the key's.
        step(() -> host.click("Void all"));
        screen = keypad("4444");
        // A known code without the level gets the refusal, and the order keeps its 4.80 total.
        assertTrue(screen, screen.contains("You are not authorised to repeat the last key."));
        screen = step(() -> host.click("OK"));
        assertFalse(screen, screen.contains("Void all items?"));
        assertTrue(screen, screen.contains("Total\n4.80"));
    }

    @Test
    public void elevationIsCancelledAndAManagerSignsOnAndOff() {
        till("1111");
        step(() -> host.click("Lager"));
        step(() -> host.click("Void all"));
        // Granting with 2222 and then cancelling the confirmation leaves the elevation standing,
        // which the Cancel mgr key shows with Ben on its edge.
        keypad("2222");
        step(() -> host.click("Cancel"));

        step(() -> host.click("More"));
        TillButton cancelMgr = key("Cancel mgr");
        assertEquals("Ben", cancelMgr.getState().getEdgeText());
        step(() -> host.click("Cancel mgr"));
        // Once the elevation is cancelled, the key is disabled and Void all asks for a code again.
        assertFalse(key("Cancel mgr").isEnabled());
        step(() -> host.click("Back"));
        String screen = step(() -> host.click("Void all"));
        assertTrue(screen, screen.contains("--- dialog ---") && screen.contains("Enter") && !screen.contains("Void all items?"));
        // Back leaves the code prompt without entering anything.
        step(() -> host.back());

        step(() -> host.click("More"));
        // Mgr on asks for a code on the keypad; after 9999 signs on, Void all goes straight to its
        // confirmation.
        screen = step(() -> host.click("Mgr on"));
        assertTrue(screen, screen.contains("Enter"));
        keypad("9999");
        step(() -> host.click("Back"));
        screen = step(() -> host.click("Void all"));
        assertTrue(screen, screen.contains("Void all items?"));
        step(() -> host.click("Cancel"));

        step(() -> host.click("More"));
        screen = step(() -> host.click("Mgr off"));
        // Mgr off reports by name who signed off, here Clara, the manager who signed on with 9999.
        assertTrue(screen, screen.contains("Clara signed off."));
    }

    // ---- Bill print ----------------------------------------------------------------------------

    @Test
    public void theBillPrintsOnTheDevicesPrinterWhenLocalPrintingIsOn() throws Exception {
        // Y turns on local printing, and printerPaper points till.printer.out at an empty temp
        // file, so the bill is written there.
        settings("MPOSLOCALRECEIPTPRINTENABLED", "Y");
        File paper = printerPaper();
        till("1111");
        step(() -> host.click("Lager"));
        step(() -> host.click("Ale"));
        String screen = step(() -> host.click("Bill"));
        assertFalse(screen, screen.contains("is printing at"));

        // printed polls the file up to 100 times, 100 ms apart, until TOTAL appears; (?s) lets .*
        // span lines, and the lines checked add up 4.80 + 4.60 = 9.40.
        String printed = printed(paper, "TOTAL");
        assertTrue(printed, printed.contains("Order 1001"));
        assertTrue(printed, printed.matches("(?s).*\n1 Lager +4\\.80\n1 Ale +4\\.60\n.*"));
        assertTrue(printed, printed.matches("(?s).*\nTOTAL +9\\.40\n.*"));
        host.settle();
        assertFalse(host.screenText().contains("Printing"));

        // The screen turns while the printer is still busy with the next bill.
        Semaphore busy = new Semaphore(0);
        ((MyApplication) host.current().getApplication()).getExecutorService().execute(busy::acquireUninterruptibly);
        // A task that blocks on the semaphore occupies the app's executor, so this bill stays
        // queued and Printing stays on screen.
        assertTrue(step(() -> host.click("Bill")).contains("Printing"));
        step(() -> host.current().recreate());
        // The activity is recreated while the job is still blocked; releasing it afterwards checks
        // that the new activity clears Printing.
        busy.release();
        host.settle();
        assertFalse(host.screenText().contains("Printing"));
    }

    @Test
    public void withoutLocalPrintingTheBackOfficePrintsTheBill_andRefusesAnEmptyOrder() throws Exception {
        File paper = printerPaper();
        till("1111");
        String screen = step(() -> host.click("Bill"));
        // Bill on an empty order gives a message with the order number and prints nothing.
        assertTrue(screen, screen.contains("There is nothing on order 1001 to print."));
        step(() -> host.click("OK"));

        step(() -> host.click("Lager"));
        screen = step(() -> host.click("Bill"));
        assertTrue(screen, screen.contains("The bill for order 1001 (4.80) is printing at Bar 1."));
        // Without the setting, the back office prints the bill and the local paper stays at zero
        // bytes.
        assertEquals(0, paper.length());
    }

    // ---- Web -----------------------------------------------------------------------------------

    @Test
    public void theMenuKeyOpensTheBackOfficesPageWithWorkingBrowserButtons() throws Exception {
        till("1111");
        step(() -> host.click("More"));
        step(() -> host.click("Menu"));
        assertTrue(host.current() instanceof WebActivity);
        WebView page = (WebView) host.current().findViewById(R.id.webview);
        ShadowWebView browser = shadowOf(page);
        String menu = apiUrl() + "web/menu";
        // The Menu key loads web/menu under the API URL.
        assertEquals(menu, browser.getLastLoadedUrl());

        // The host's browser keeps the pages it has shown in its history, as a device's does.
        browser.pushEntryToHistory(menu);
        // Each page the client is sent to is also pushed into the shadow's history, so Back has an
        // entry to return from.
        String drinks = menu + "?group=1";
        step(() -> browser.getWebViewClient().shouldOverrideUrlLoading(page, drinks));
        browser.pushEntryToHistory(drinks);
        step(() -> host.click("Back"));
        assertEquals(menu, page.getUrl());

        step(() -> browser.getWebViewClient().shouldOverrideUrlLoading(page, drinks));
        browser.pushEntryToHistory(drinks);
        // Home clears the history and returns to the menu, and Refresh reloads once.
        step(() -> host.click("Home"));
        assertTrue(browser.wasClearHistoryCalled());
        assertEquals(menu, page.getUrl());
        step(() -> host.click("Refresh"));
        assertEquals(1, browser.getReloadInvocations());

        String screen = step(() -> host.click("Close"));
        assertTrue(screen, host.current() instanceof TillActivity);
    }

    // ---- Scanning ------------------------------------------------------------------------------

    @Test
    public void theScannerAndTheCameraReadTheCodeInFrontOfThem() {
        till("1111");
        ShadowLog.clear();
        System.setProperty("till.scanner.code", "5012345678900");
        // press sends a down and then an up; with till.scanner.code set, the read appears as a Got
        // code line logged under the tag ###.
        step(() -> press(host.current().getWindow().getDecorView(), 138));
        assertTrue(ShadowLog.getLogsForTag("###").stream().anyMatch(l -> l.msg.equals("Got code: 5012345678900")));

        // Seating a table asks for its covers: a number prompt.
        step(() -> host.click("Table"));
        // 5 is entered as the table number; the covers prompt then in front is the one the F8 and
        // camera keys fill.
        keypad("5");
        System.setProperty("till.scanner.code", "3");
        step(() -> press(prompt(), KeyEvent.KEYCODE_F8));
        assertEquals("3", entry().getText().toString());

        // The scanner code is cleared so the camera key can only get its value from
        // till.camera.code.
        System.clearProperty("till.scanner.code");
        System.setProperty("till.camera.code", "4");
        step(() -> press(prompt(), KeyEvent.KEYCODE_CAMERA));
        assertEquals("4", entry().getText().toString());
        String screen = step(() -> host.click("Enter"));
        assertTrue(screen, screen.contains("Table 5") && screen.contains("Covers 4"));
    }

    @Test
    public void theScanKeyReadsAgainAfterAReadThatTimedOut() throws Exception {
        till("1111");
        step(() -> host.click("Table"));
        keypad("5");
        step(() -> press(prompt(), KeyEvent.KEYCODE_F8));
        // Nothing in front of the scanner: the read gives up after its ten seconds.
        Thread.sleep(10500);
        host.settle();

        // A second F8 press must start a fresh read; if the timed-out read were still holding it,
        // the entry would not show 2.
        System.setProperty("till.scanner.code", "2");
        step(() -> press(prompt(), KeyEvent.KEYCODE_F8));
        assertEquals("2", entry().getText().toString());
    }

    // ---- Key states ----------------------------------------------------------------------------

    @Test
    @SuppressWarnings("unchecked")
    public void theServersKeyStatesShowOnTheKeysAndGoWhenDropped() throws Exception {
        // The Pay key comes with a corner position that is none of the four corners; the screen is drawn as the start draws it.
        seed(seed -> ((List<Map<String, Object>>) ((List<Map<String, Object>>) seed.get("keyboards")).get(0).get("keys"))
                .get(0).put("cornerPosition", ""));
        till("2222");
        // The screen is saved as a PNG under target, with the Pay key drawn using its odd corner
        // position.
        host.savePng(new File("target/keys.png"));
        // Pay is disabled with nothing ordered; after two items it is enabled and its state count
        // is 2.
        assertFalse(key("Pay").isEnabled());
        step(() -> host.click("Lager"));
        step(() -> host.click("Ale"));
        assertTrue(key("Pay").isEnabled());
        assertEquals(2, key("Pay").getState().getCount());

        step(() -> host.click("Refund"));
        // The Refund key animates while refund mode is on, and pressing Refund again drops the
        // animation.
        assertNotNull(key("Refund").getAnimation());
        step(() -> host.click("Table"));
        keypad("7");
        step(() -> host.click("Cancel"));
        // Seating table 7 and cancelling the covers leaves the key labelled Table 7 with function
        // 9, the same function the plain Table key has once the state is dropped.
        assertEquals(9, key("Table 7").getKey().getFunc());

        // The server drops the refund and table states.
        step(() -> host.click("Refund"));
        assertNull(key("Refund").getAnimation());
        step(() -> key("Table 7").performClick());
        // Entering 0 as the table number drops the table, so the key's label goes back to Table.
        keypad("0");
        assertEquals(9, key("Table").getKey().getFunc());
        step(() -> host.click("Void all"));
        step(() -> host.click("OK"));
        // Voiding every item disables Pay again.
        assertFalse(key("Pay").isEnabled());
    }

    @Test
    public void theManagerScreenKeepsOneSetOfFunctionKeysWhenReCreated() {
        logIn("9999", "Manager");
        // until settles up to 20 times until Steering shows, before the activity is checked.
        until("Steering");
        assertTrue(host.current() instanceof ManagerActivity);
        host.current().recreate();
        host.settle();
        String screen = until("Steering");
        // A limit of -1 keeps trailing pieces, so the piece count minus one is the number of
        // Steering lines; recreating the activity must leave exactly one.
        assertEquals(screen, 1, screen.split("\nSteering\n", -1).length - 1);
    }

    @Test
    public void theKeysShowOnADeviceWhoseDatabaseIsUpgradedFromAnOlderVersion() {
        // The database of an install at version 26, whose key table has neither data nor endpoint.
        SQLiteDatabase db = new SQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("ALTER TABLE key DROP COLUMN data");
        db.execSQL("ALTER TABLE key DROP COLUMN endpoint");
        db.setVersion(26);
        db.close();

        String screen = till("1111");
        assertTrue(screen, screen.contains("Lager") && screen.contains("Void all"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private TextView entry() {
        // The number field of the prompt in front, which keypad, the scanner and the camera all
        // fill.
        return (TextView) prompt().findViewById(R.id.item_quantity_number);
    }

    private static void press(View window, int keyCode) {
        // A down and then an up, as a real key press sends, dispatched to the given view: the
        // whole window or the prompt in front.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
