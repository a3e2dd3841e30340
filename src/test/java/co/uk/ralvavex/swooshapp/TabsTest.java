package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class TabsTest extends BackOfficeTest {

    /** Logs the server on and waits for the till's keys. */
    private void till(String loginCode) {
        logIn(loginCode, "Login");
        keys();
    }

    /** Lets the till lay out its keys, which it does on a timer once its data is synced. */
    private void keys() {
        for (int i = 0; i < 10 && host.find("Tabs") == null && host.current() instanceof TillActivity; i++) {
            step(() -> { });
        }
    }

    /** Types a number on the keypad dialog (its digit keys, not the number shown) and enters it. */
    private String keypad(String number) {
        int[] keys = {R.id.itemQuantityBtnNo0, R.id.itemQuantityBtnNo1, R.id.itemQuantityBtnNo2, R.id.itemQuantityBtnNo3,
                R.id.itemQuantityBtnNo4, R.id.itemQuantityBtnNo5, R.id.itemQuantityBtnNo6, R.id.itemQuantityBtnNo7,
                R.id.itemQuantityBtnNo8, R.id.itemQuantityBtnNo9};
        for (char digit : number.toCharArray()) {
            int id = keys[digit - '0'];
            for (View root : host.roots()) {
                if (root.findViewById(id) != null) {
                    root.findViewById(id).performClick();
                }
            }
        }
        return step(() -> host.click("Enter"));
    }

    private String keypadAfter(String button, String number) {
        step(() -> host.click(button));
        return keypad(number);
    }

    /** From the till: the Tabs key, then a new numbered tab. */
    private String openTab(String number) {
        step(() -> host.click("Tabs"));
        step(() -> host.click("New tab"));
        return keypad(number);
    }

    /** On the tab list: a new named tab. */
    private String namedTab(String name) {
        step(() -> host.click("Named tab"));
        host.type("dialog_message", name);
        return step(() -> host.click("OK"));
    }

    /** The rows of a list as it draws them, one a line, wherever it is scrolled to. */
    private String rows(int listId) {
        ListView list = host.current().findViewById(listId);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(texts(list.getAdapter().getView(i, null, list)).trim()).append('\n');
        }
        return text.toString();
    }

    /** The till roll: its tab, its lines and its total. */
    private String roll() {
        return text(R.id.tillRollTabName) + "\n" + rows(R.id.tillRollList) + text(R.id.amountDue);
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    @Test
    public void aTabIsOpenedRungStoredAndRecalledWithItsLines() {
        till("1111");
        openTab("12");
        step(() -> host.click("Lager"));
        step(() -> host.click("Ale"));
        assertEquals("TAB 12\n1 4.80 Lager\n1 4.60 Ale\n9.40", roll());
        step(() -> host.click("Store tab"));
        assertEquals("\n0.00", roll());

        step(() -> host.click("Tabs"));
        namedTab("smith");
        step(() -> host.click("Cola"));
        assertEquals("SMITH\n1 2.50 Cola\n2.50", roll());
        step(() -> host.click("Store tab"));

        step(() -> host.click("Tabs"));
        step(() -> host.click("Recall tab"));
        keypad("12");
        assertTrue(host.current() instanceof TillActivity);
        assertEquals("TAB 12\n1 4.80 Lager\n1 4.60 Ale\n9.40", roll());
    }

    @Test
    public void theTabListShowsTheOpenTabsWithHeldOnesSortedAndTheFreeNumbers() {
        // Anna leaves tab 5 open at logoff, so it is held; tab 3 is stored.
        till("1111");
        openTab("3");
        step(() -> host.click("Lager"));
        step(() -> host.click("Store tab"));
        openTab("5");
        step(() -> host.click("Cola"));
        step(() -> host.back());
        host.type("login_code", "2222");
        step(() -> host.click("Login"));
        keys();

        String screen = step(() -> host.click("Tabs"));
        assertTrue(screen, !screen.contains("My tabs") && screen.contains("Total\n7.30"));
        assertEquals("3 TAB 3 N N 4.80\n5 TAB 5 Y N 2.50\n", rows(R.id.tabsList));
        step(() -> host.click("Held"));
        assertEquals("5 TAB 5 Y N 2.50\n3 TAB 3 N N 4.80\n", rows(R.id.tabsList));
        step(() -> host.click("Held"));
        assertEquals("3 TAB 3 N N 4.80\n5 TAB 5 Y N 2.50\n", rows(R.id.tabsList));

        // A held tab is another server's: it cannot be recalled.
        step(() -> host.click("TAB 5"));
        screen = step(() -> host.click("Recall tab"));
        assertTrue(screen, screen.contains("Tab 5 is in use by Anna."));
        step(() -> host.click("OK"));

        screen = step(() -> host.click("Free tabs"));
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
        assertTrue(screen, host.current() instanceof TabSetupActivity && screen.contains("Tab number\n14\nTab name\nTAB 14\n"));
        step(() -> host.click("Rename tab"));
        host.type("dialog_message", "window");
        step(() -> host.click("OK"));
        assertEquals("WINDOW\n1 4.60 Ale\n4.60", roll());

        step(() -> host.click("Tabs"));
        step(() -> host.click("Transfer tab"));
        // The tab being moved is not offered as where it goes.
        assertEquals("12 TAB 12 N N 4.80\n", rows(R.id.tabsList));
        step(() -> host.click("TAB 12"));
        step(() -> host.click("Recall tab"));
        assertTrue(host.current() instanceof TillActivity);
        assertEquals("TAB 12\n1 4.80 Lager\n1 4.60 Ale\n9.40", roll());
    }

    @Test
    public void anItemMovesToANamedTabAndLeavesItsTab() {
        till("1111");
        openTab("12");
        step(() -> host.click("Lager"));
        step(() -> host.click("Ale"));

        step(() -> host.click("Transfer"));
        step(() -> host.click("Lager"));
        String screen = step(() -> host.click("Transfer"));
        assertTrue(screen, host.current() instanceof TabsActivity);
        namedTab("smith");
        assertTrue(host.current() instanceof TillActivity);
        assertEquals("TAB 12\n1 4.60 Ale\n4.60", roll());

        step(() -> host.click("Store tab"));
        step(() -> host.click("Tabs"));
        step(() -> host.click("SMITH"));
        step(() -> host.click("Recall tab"));
        assertEquals("SMITH\n1 4.80 Lager\n4.80", roll());
    }

    @Test
    public void aServerWhoWorksOnTabsChoosesOneAtLoginOrKeepsTheirOrderWithBack() {
        String screen = logIn("5555", "Login");
        assertTrue(screen, host.current() instanceof TabsActivity);
        keypadAfter("New tab", "7");
        keys();
        assertTrue(host.current() instanceof TillActivity);
        step(() -> host.click("Lager"));
        assertEquals("TAB 7\n1 4.80 Lager\n4.80", roll());

        step(() -> host.back());
        host.type("login_code", "5555");
        step(() -> host.click("Login"));
        assertTrue(host.current() instanceof TabsActivity);
        step(() -> host.back());
        keys();
        assertTrue(host.current() instanceof TillActivity);
        assertEquals("TAB 7\n1 4.80 Lager\n4.80", roll());
    }

    @Test
    public void theBackOfficeRefusesTabNumbersAndStoresWithANotice() {
        till("1111");
        String screen = step(() -> host.click("Store tab"));
        assertTrue(screen, screen.contains("The order is not on a tab: open a tab to store it in."));
        step(() -> host.click("OK"));

        screen = openTab("99");
        assertTrue(screen, host.current() instanceof TabsActivity && screen.contains("Tab 99 is out of range: tabs are 1 to 50."));
        step(() -> host.click("OK"));
        keypadAfter("New tab", "12");
        step(() -> host.click("Lager"));
        step(() -> host.click("Store tab"));

        screen = openTab("12");
        assertTrue(screen, screen.contains("Tab 12 is already open."));
        step(() -> host.click("OK"));
        screen = keypadAfter("Recall tab", "13");
        assertTrue(screen, screen.contains("Tab 13 is not open."));
        step(() -> host.click("OK"));

        // A tab stored with nothing on it is closed.
        keypadAfter("New tab", "13");
        screen = step(() -> host.click("Store tab"));
        assertTrue(screen, screen.contains("Nothing was on TAB 13, so it is closed."));
        step(() -> host.click("OK"));
        step(() -> host.click("Tabs"));
        assertEquals("12 TAB 12 N N 4.80\n", rows(R.id.tabsList));
    }

    /** Text is measured for real (as the start does) to size the till roll's TRAINING label. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aServerInTrainingIsOfferedAndGivenOnlyTrainingTabs() {
        till("4444");
        step(() -> host.click("Tabs"));
        step(() -> host.click("Free tabs"));
        String free = rows(R.id.tabsList);
        assertTrue(free, free.startsWith("900 Training TAB 900 N Y\n") && free.endsWith("920 Training TAB 920 N Y\n"));

        String screen = keypadAfter("New tab", "12");
        assertTrue(screen, screen.contains("Tab 12 is out of range: training tabs are 900 to 920."));
        step(() -> host.click("OK"));
        step(() -> host.click("Training TAB 901"));
        step(() -> host.click("New tab"));
        assertEquals("TAB 901\n0.00", roll());
    }

    @Test
    public void theNamedTabDialogKeepsItsTitleWhenTheScreenIsRecreated() {
        till("1111");
        step(() -> host.click("Tabs"));
        String screen = step(() -> host.click("Named tab"));
        assertTrue(screen, screen.contains("Insert Tab Name"));
        screen = step(() -> host.current().recreate());
        assertTrue(screen, screen.contains("Insert Tab Name"));
    }
}
