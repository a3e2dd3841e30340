/*
 * Exercises the till's tabs: opening numbered and named tabs, storing and recalling them, the tab
 * list with its sorting and free numbers, renaming, and moving whole tabs or single items onto
 * other tabs. Each test logs on with a code through till, then works through the openTab and
 * namedTab helpers. Results are read from the till roll as lines, then the tab name, then
 * |||total, and from list rows through rows. Login codes bring different rules: 5555 starts on the
 * tab list, and 4444 is in training and is offered only tabs 900 to 920.
 */
package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class TabsTest extends BackOfficeTest {

    /** From the till: the Tabs key, then a new numbered tab. */
    private String openTab(String number) {
        step(() -> host.click("Tabs"));
        step(() -> host.click("New tab"));
        return keypad(number);
    }

    /** On the tab list: a new named tab. */
    private String namedTab(String name) {
        step(() -> host.click("Named tab"));
        // The name is typed in lower case, and the roll shows it in upper case, so smith becomes
        // SMITH.
        host.type("dialog_message", name);
        return step(() -> host.click("OK"));
    }

    @Test
    public void aTabIsOpenedRungStoredAndRecalledWithItsLines() {
        till("1111");
        openTab("12");
        step(() -> host.click("Lager"));
        step(() -> host.click("Ale"));
        // Each roll line reads quantity, price and name, followed by the tab name and the total:
        // 4.80 + 4.60 = 9.40.
        assertEquals("1 4.80 Lager\n1 4.60 Ale\nTAB 12|||9.40", roll());
        step(() -> host.click("Store tab"));
        // Storing clears the current order, leaving no lines, no tab name and a total of 0.00.
        assertEquals("|||0.00", roll());

        step(() -> host.click("Tabs"));
        namedTab("smith");
        step(() -> host.click("Cola"));
        assertEquals("1 2.50 Cola\nSMITH|||2.50", roll());
        step(() -> host.click("Store tab"));

        step(() -> host.click("Tabs"));
        step(() -> host.click("Recall tab"));
        // Recalling number 12 goes back to the till with both stored lines.
        keypad("12");
        assertTrue(host.current() instanceof TillActivity);
        assertEquals("1 4.80 Lager\n1 4.60 Ale\nTAB 12|||9.40", roll());
    }

    @Test
    public void theTabListShowsTheOpenTabsWithHeldOnesSortedAndTheFreeNumbers() {
        // Anna leaves tab 5 open at logoff, so it is held; tabs 3 and 7 are stored.
        till("1111");
        openTab("3");
        step(() -> host.click("Lager"));
        step(() -> host.click("Store tab"));
        openTab("7");
        step(() -> host.click("Ale"));
        step(() -> host.click("Store tab"));
        openTab("5");
        step(() -> host.click("Cola"));
        // Going back from the till with tab 5 still in use logs off, which leaves that tab held
        // rather than stored.
        step(() -> host.back());
        host.type("login_code", "2222");
        step(() -> host.click("Login"));
        // After the second user logs in, the test waits until the Tabs key is shown before
        // pressing it.
        until("Tabs");

        String screen = step(() -> host.click("Tabs"));
        // The second user sees every open tab, not a My tabs view, with a total of 4.80 + 4.60 +
        // 2.50 = 11.90.
        assertTrue(screen, !screen.contains("My tabs") && screen.contains("Total\n11.90"));
        // Each row reads number, name, held flag, training flag and amount, and rows start in
        // number order.
        assertEquals("3 TAB 3 N N 4.80\n5 TAB 5 Y N 2.50\n7 TAB 7 N N 4.60\n", rows(R.id.tabsList));
        // The first press of Held puts held tabs first; the second puts them last, and the other
        // rows keep number order.
        step(() -> host.click("Held"));
        assertEquals("5 TAB 5 Y N 2.50\n3 TAB 3 N N 4.80\n7 TAB 7 N N 4.60\n", rows(R.id.tabsList));
        step(() -> host.click("Held"));
        assertEquals("3 TAB 3 N N 4.80\n7 TAB 7 N N 4.60\n5 TAB 5 Y N 2.50\n", rows(R.id.tabsList));

        screen = step(() -> host.click("Free tabs"));
        // Free tabs lists unused numbers without amounts: 1, 2, 4, 6 and so on up to 50, then the
        // training numbers 900 to 920.
        String free = rows(R.id.tabsList);
        assertTrue(free, free.startsWith("1 TAB 1 N N\n2 TAB 2 N N\n4 TAB 4 N N\n6 TAB 6 N N\n")
                && free.contains("50 TAB 50 N N\n900 Training TAB 900 N Y\n") && free.endsWith("920 Training TAB 920 N Y\n"));
        assertTrue(screen, screen.contains("Total\n0.00"));
    }

    @Test
    public void tabSetupRenamesTheTabAndMovesItOntoAnother() {
        till("1111");
        openTab("12");
        step(() -> host.click("Lager"));
        step(() -> host.click("Store tab"));
        openTab("14");
        step(() -> host.click("Ale"));

        String screen = step(() -> host.click("Tabs"));
        // Pressing Tabs while tab 14 is open leads to that tab's setup screen instead of the tab
        // list.
        assertTrue(screen, host.current() instanceof TabSetupActivity && screen.contains("Tab number\n14\nTab name\nTAB 14\n"));
        step(() -> host.click("Rename tab"));
        host.type("dialog_message", "window");
        step(() -> host.click("OK"));
        // Renaming changes only the tab name on the roll; the Ale line stays.
        assertEquals("1 4.60 Ale\nWINDOW|||4.60", roll());

        step(() -> host.click("Tabs"));
        step(() -> host.click("Transfer tab"));
        // The tab being moved is not offered as where it goes.
        assertEquals("12 TAB 12 N N 4.80\n", rows(R.id.tabsList));
        // Choosing TAB 12 as the target and recalling it shows the two tabs merged: 4.80 + 4.60 =
        // 9.40.
        step(() -> host.click("TAB 12"));
        step(() -> host.click("Recall tab"));
        assertTrue(host.current() instanceof TillActivity);
        assertEquals("1 4.80 Lager\n1 4.60 Ale\nTAB 12|||9.40", roll());
    }

    @Test
    public void anItemMovesToANamedTabAndLeavesItsTab() {
        till("1111");
        openTab("12");
        step(() -> host.click("Lager"));
        step(() -> host.click("Ale"));

        // The first Transfer starts item selection and Lager is picked; the second Transfer opens
        // the tab list to choose where it goes.
        step(() -> host.click("Transfer"));
        step(() -> host.click("Lager"));
        String screen = step(() -> host.click("Transfer"));
        assertTrue(screen, host.current() instanceof TabsActivity);
        namedTab("smith");
        assertTrue(host.current() instanceof TillActivity);
        // Once Lager is on SMITH, tab 12 keeps only Ale at 4.60.
        assertEquals("1 4.60 Ale\nTAB 12|||4.60", roll());

        step(() -> host.click("Store tab"));
        step(() -> host.click("Tabs"));
        step(() -> host.click("SMITH"));
        step(() -> host.click("Recall tab"));
        assertEquals("1 4.80 Lager\nSMITH|||4.80", roll());
    }

    @Test
    public void itemsMoveOneByOneWhereTheDecimalMarkIsAComma() {
        // The default locale is switched to German, where the decimal mark is a comma, and
        // restored in finally so that later tests are not affected.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            till("1111");
            openTab("12");
            step(() -> host.click("Lager"));
            step(() -> host.click("Qty"));
            keypad("3");
            step(() -> host.click("Transfer"));
            step(() -> host.click("Lager"));
            step(() -> host.click("Lager"));
            // Of a quantity of 3 Lager, two clicks move one each, leaving 1 at 4.80 and moving 2
            // at 9.60.
            assertEquals("1 4.80 Lager\n", rows(R.id.itemTransferTabLines));
            assertEquals("2 9.60 Lager\n", rows(R.id.itemTransferXferLines));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aServerWhoWorksOnTabsChoosesOneAtLoginOrKeepsTheirOrderWithBack() {
        // User 5555 lands on the tab list straight after login.
        String screen = logIn("5555", "Login");
        assertTrue(screen, host.current() instanceof TabsActivity);
        step(() -> host.click("New tab"));
        keypad("7");
        until("Tabs");
        assertTrue(host.current() instanceof TillActivity);
        step(() -> host.click("Lager"));
        assertEquals("1 4.80 Lager\nTAB 7|||4.80", roll());

        step(() -> host.back());
        host.type("login_code", "5555");
        step(() -> host.click("Login"));
        assertTrue(host.current() instanceof TabsActivity);
        // Going back from the tab list on a second login returns to the till on the tab in use,
        // tab 7 with its Lager.
        step(() -> host.back());
        until("Tabs");
        assertTrue(host.current() instanceof TillActivity);
        assertEquals("1 4.80 Lager\nTAB 7|||4.80", roll());
    }

    @Test
    public void storingAnOrderThatIsOnNoTabShowsTheBackOfficesNotice() {
        till("1111");
        // With no tab open, Store tab brings the back office's notice instead of storing.
        String screen = step(() -> host.click("Store tab"));
        assertTrue(screen, screen.contains("The order is not on a tab: open a tab to store it in."));
    }

    /** Text is measured for real (as the start does) to size the till roll's TRAINING label. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aServerInTrainingIsOfferedOnlyTrainingTabs() {
        // User 4444 is in training, so the free tabs run from 900 to 920 only.
        till("4444");
        step(() -> host.click("Tabs"));
        step(() -> host.click("Free tabs"));
        String free = rows(R.id.tabsList);
        assertTrue(free, free.startsWith("900 Training TAB 900 N Y\n") && free.endsWith("920 Training TAB 920 N Y\n"));

        step(() -> host.click("Training TAB 901"));
        step(() -> host.click("New tab"));
        // Choosing training TAB 901 and then New tab opens it empty, at 0.00.
        assertEquals("TAB 901|||0.00", roll());
    }

    @Test
    public void theNamedTabDialogKeepsItsTitleWhenTheScreenIsRecreated() {
        till("1111");
        step(() -> host.click("Tabs"));
        String screen = step(() -> host.click("Named tab"));
        assertTrue(screen, screen.contains("Insert Tab Name"));
        // Recreating the activity while the dialog is open must keep the dialog's title.
        screen = step(() -> host.current().recreate());
        assertTrue(screen, screen.contains("Insert Tab Name"));
    }
}
