package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.uk.ralvavex.swooshapp.ui.TillButton;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The keys of the till screen and what they do to the till roll, on a tablet till held sideways. */
@Config(qualifiers = "w1280dp-h800dp-land")
public class SellingTest extends BackOfficeTest {

    /** Logs Ben (a supervisor, so the restricted keys answer him) on at the till and waits for its keys. */
    private String till() {
        String screen = logIn("2222", "Login");
        for (int i = 0; i < 3 && !screen.contains("Pay"); i++) {
            screen = step(() -> { });
        }
        assertTrue(screen, screen.contains("Pay") && screen.contains("Lager"));
        return screen;
    }

    private ListView list() {
        return host.current().findViewById(R.id.till_roll_container).findViewById(R.id.tillRollList);
    }

    /** The lines of the till roll, one a row with its visible texts, as the list draws them wherever it is scrolled to. */
    private String lines() {
        ListView list = list();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(texts(list.getAdapter().getView(i, null, list)).trim()).append('\n');
        }
        return text.toString();
    }

    /** The header and the total of the till roll. */
    private String header() {
        View roll = host.current().findViewById(R.id.till_roll_container);
        return ((TextView) roll.findViewById(R.id.tillRollTableNo)).getText() + "|"
                + ((TextView) roll.findViewById(R.id.tillRollCovers)).getText() + "|"
                + ((TextView) roll.findViewById(R.id.amountDue)).getText();
    }

    /** The colour of the bar a till roll line is drawn on. */
    private int lineColour(String line) {
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).trim().equals(line)) {
                LayerDrawable normal = (LayerDrawable) ((StateListDrawable) row.getBackground()).getStateDrawable(1);
                return ((ShapeDrawable) normal.getDrawable(1)).getPaint().getColor();
            }
        }
        throw new AssertionError("No line " + line + " in\n" + lines());
    }

    private int colour(int id) {
        return host.current().getResources().getColor(id);
    }

    /** The key (not a tab or a till roll line) that shows this label. */
    private TillButton key(String label) {
        List<View> roots = host.roots();
        return find(roots.get(0), label);
    }

    private static TillButton find(View view, String label) {
        if (view instanceof TillButton && view.isShown() && label.contentEquals(((TillButton) view).getText())) {
            return (TillButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TillButton found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String press(String label) {
        TillButton key = key(label);
        assertNotNull("No key " + label, key);
        return step(key::performClick);
    }

    private static boolean flashing(TillButton key) {
        return key.getAnimation() != null;
    }

    /** The error the number prompt in front shows on its entry. */
    private CharSequence entryError() {
        List<View> roots = host.roots();
        return ((TextView) roots.get(roots.size() - 1).findViewById(R.id.item_quantity_number)).getError();
    }

    @Test
    public void aWaiterRingsItemsFromKeysGroupsTabsAndModifiers() {
        till();
        press("Lager");
        press("Large");
        press("Ale");
        assertEquals("1 4.80 Lager\n1 5.60 Large Ale\n", lines());

        // A product group shows its products beside the keyboard's first column.
        press("Beers");
        assertNull(key("House red"));
        press("Cider");

        // The Food tab, then an item with modifiers: its modifiers are offered until one is rung.
        step(() -> host.click("Food"));
        press("Burger");
        assertNotNull(key("Add bacon"));
        assertNull(key("Sirloin steak"));
        press("Add cheese");
        assertNotNull(key("Sirloin steak"));

        // The keyboard key back to the drinks, and a sub-group of them.
        press("Drinks");
        press("Soft drinks");
        press("Cola");
        assertEquals("1 4.80 Lager\n1 5.60 Large Ale\n1 4.90 Cider\n1 12.00 Burger\n1.00 Add cheese\n1 2.50 Cola\n", lines());
        assertEquals("||30.80", header());
        // The function keyboard key to more functions and back.
        press("More");
        assertNotNull(key("Happy hour"));
        press("Back");
        assertNotNull(key("Void all"));
    }

    @Test
    public void aWaiterWorksOnTheLineTheyTap() {
        till();
        press("Lager");
        press("Ale");

        step(() -> host.click("Lager"));
        press("Qty");
        host.click("3");
        step(() -> host.click("Enter"));
        assertEquals("3 14.40 Lager\n1 4.60 Ale\n", lines());

        String screen = press("Void");
        assertTrue(screen, screen.contains("Wrong item"));
        step(() -> host.click("Wrong item"));
        assertEquals("2 9.60 Lager\n1 4.60 Ale\n", lines());

        step(() -> host.click("Ale"));
        press("Comp");
        press("Message");
        host.type("dialog_message", "no ice");
        step(() -> host.click("OK"));
        assertEquals("2 9.60 Lager\n1 4.60 * Ale\nNO ICE\n-4.60 Comps\n", lines());
        assertEquals("||9.60", header());
    }

    @Test
    public void aWaiterWorksOnTheWholeOrder() {
        till();
        press("Lager");
        press("Ale");
        press("10% off");
        press("Service");
        assertEquals("1 4.80 Lager\n1 4.60 Ale\n-0.94 10% off\n1.06 Service 12.5%\n", lines());
        assertEquals("||9.52", header());

        // A table, whose covers the back office asks for, then the covers changed.
        press("Table");
        host.click("1");
        host.click("2");
        String screen = step(() -> host.click("Enter"));
        assertTrue(screen, screen.contains("Enter"));
        host.click("3");
        step(() -> host.click("Enter"));
        press("Covers");
        host.click("4");
        step(() -> host.click("Enter"));
        assertEquals("Table 12|Covers 4|9.52", header());

        // Refund mode: what is rung is taken off, and the refundable lines turn red.
        press("Refund");
        press("Cola");
        assertTrue(lines(), lines().contains("1 -2.50 Cola\n"));
        assertEquals("Table 12|Covers 4|6.99", header());
        assertEquals(colour(R.color.light_red), lineColour("1 4.80 Lager"));
        press("Refund");
        assertEquals(colour(R.color.yellow_cream), lineColour("1 4.80 Lager"));

        screen = press("Void all");
        assertTrue(screen, screen.contains("Void all items?"));
        step(() -> host.click("OK"));
        assertEquals("", lines());
        assertEquals("Table 12|Covers 4|0.00", header());
    }

    @Test
    public void numberPromptsRefuseAnEmptyOrOutOfRangeEntryOnScreen() {
        till();
        press("Lager");

        press("Qty");
        host.click("Clear");
        step(() -> host.click("Enter"));
        assertEquals("Please enter a number!", String.valueOf(entryError()));
        host.click("1");
        host.click("0");
        host.click("00");
        step(() -> host.click("Enter"));
        assertEquals("Value should be between 0 and 999", String.valueOf(entryError()));
        step(() -> host.click("Cancel"));

        press("Table");
        host.click("4");
        host.click("1");
        step(() -> host.click("Enter"));
        assertEquals("Value should be between 1 and 40", String.valueOf(entryError()));
        step(() -> host.click("Cancel"));

        assertEquals("1 4.80 Lager\n", lines());
        assertEquals("||4.80", header());
    }

    @Test
    public void aPluShiftGoesWithTheNextItemOnlyAndLightsItsKeyAlone() {
        till();
        press("Large");
        // Away to the food and back: the drinks keyboard is drawn again with the key states.
        step(() -> host.click("Food"));
        step(() -> host.click("Drinks"));
        assertTrue(flashing(key("Large")));
        assertNull(key("Double").getState());

        // The same key again clears the shift, another one replaces it.
        press("Large");
        press("Ale");
        press("Double");
        press("Large");
        press("Lager");
        press("Lager");
        assertEquals("1 4.60 Ale\n1 5.80 Large Lager\n1 4.80 Lager\n", lines());

        // Cancel leaves the shift on the key and with the next item, and leaves the modifiers.
        press("Large");
        press("Cancel");
        assertTrue(flashing(key("Large")));
        press("Cider");
        assertTrue(lines(), lines().endsWith("1 5.90 Large Cider\n"));
        step(() -> host.click("Food"));
        press("Burger");
        press("Cancel");
        assertNotNull(key("Sirloin steak"));
        assertTrue(lines(), lines().endsWith("1 12.00 Burger\n"));
    }

    @Test
    public void theLineKeysFollowTheSelectedLine() {
        till();
        press("Lager");
        press("Comp");
        step(() -> host.click("Food"));
        press("Burger");
        press("Add cheese");
        // A modifier's quantity goes with its item's.
        assertFalse(key("Qty").isEnabled());
        step(() -> host.click("Burger"));
        assertTrue(key("Qty").isEnabled());

        // Voiding the item takes its modifier with it, and leaves no line selected.
        press("Void");
        step(() -> host.click("Wrong item"));
        assertEquals("1 4.80 * Lager\n-4.80 Comps\n", lines());
        String screen = press("Void");
        assertTrue(screen, screen.contains("Please select a line on the till roll first."));
    }

    @Test
    public void theTillWideKeysSetPriceLevelsCompAllOpenTheDrawerAndToggleTheReceipt() {
        till();
        press("More");
        press("Happy hour");
        assertTrue(flashing(key("Happy hour")));
        press("Staff price");
        press("Back");
        press("Lager");
        press("Lager");
        assertEquals("1 3.50 3 Lager\n1 3.80 2 Lager\n", lines());

        press("Comp all");
        assertEquals("1 3.50 * Lager\n1 3.80 * Lager\n-7.30 Comps\n", lines());
        assertEquals("||0.00", header());

        String screen = press("No sale");
        assertTrue(screen, screen.contains("Open the cash drawer?"));
        screen = step(() -> host.click("Open"));
        assertTrue(screen, screen.contains("The drawer of Bar 1 is open (no sale 1)."));
        step(() -> host.click("OK"));

        press("Receipt");
        assertTrue(flashing(key("Receipt")));
        press("Receipt");
        assertFalse(flashing(key("Receipt")));

        screen = press("Store tab");
        assertTrue(screen, screen.contains("The order is not on a tab"));
    }

    @Test
    public void theTillsRollStaysLiveAfterAnOrdersRollWasShownOnItsOwnScreen() {
        till();
        press("Lager");
        press("Pay");
        step(() -> host.click("Cash"));
        step(() -> host.click("Confirm"));
        step(() -> host.click("OK"));
        host.type("login_code", "2222");
        step(() -> host.click("Login"));

        press("Receipts");
        String screen = step(() -> host.click("1001"));
        assertTrue(screen, screen.contains("Order #1001") && screen.contains("Lager"));
        step(() -> host.back());
        step(() -> host.back());
        press("Ale");
        assertEquals("1 4.60 Ale\n", lines());
    }
}
