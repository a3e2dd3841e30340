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
import android.widget.ListView;
import android.widget.TextView;

import co.uk.ralvavex.swooshapp.ui.TillButton;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The keys of the till screen and what they do to the till roll, on a tablet till held sideways. */
@Config(qualifiers = "w1280dp-h800dp-land")
public class SellingTest extends BackOfficeTest {

    /** The colour of the bar a till roll line is drawn on. */
    private int lineColour(String line) {
        ListView list = host.current().findViewById(R.id.tillRollList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).trim().equals(line)) {
                LayerDrawable normal = (LayerDrawable) ((StateListDrawable) row.getBackground()).getStateDrawable(1);
                return ((ShapeDrawable) normal.getDrawable(1)).getPaint().getColor();
            }
        }
        throw new AssertionError("No line " + line + " in\n" + roll());
    }

    private int colour(int id) {
        return host.current().getResources().getColor(id);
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
        return ((TextView) prompt().findViewById(R.id.item_quantity_number)).getError();
    }

    @Test
    public void aWaiterRingsItemsFromKeysGroupsTabsAndModifiers() {
        till("2222");
        press("Lager");
        press("Large");
        press("Ale");
        assertEquals("1 4.80 Lager\n1 5.60 Large Ale\n|||10.40", roll());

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
        assertEquals("1 4.80 Lager\n1 5.60 Large Ale\n1 4.90 Cider\n1 12.00 Burger\n1.00 Add cheese\n1 2.50 Cola\n|||30.80", roll());
        // The function keyboard key to more functions and back.
        press("More");
        assertNotNull(key("Happy hour"));
        press("Back");
        assertNotNull(key("Void all"));
    }

    @Test
    public void aWaiterWorksOnTheLineTheyTap() {
        till("2222");
        press("Lager");
        press("Ale");

        step(() -> host.click("Lager"));
        press("Qty");
        keypad("3");
        assertEquals("3 14.40 Lager\n1 4.60 Ale\n|||19.00", roll());

        String screen = press("Void");
        assertTrue(screen, screen.contains("Wrong item"));
        step(() -> host.click("Wrong item"));
        assertEquals("2 9.60 Lager\n1 4.60 Ale\n|||14.20", roll());

        step(() -> host.click("Ale"));
        press("Comp");
        press("Message");
        host.type("dialog_message", "no ice");
        step(() -> host.click("OK"));
        assertEquals("2 9.60 Lager\n1 4.60 * Ale\nNO ICE\n-4.60 Comps\n|||9.60", roll());
    }

    @Test
    public void aWaiterWorksOnTheWholeOrder() {
        till("2222");
        press("Lager");
        press("Ale");

        // A table, whose covers the back office asks for, then the covers changed.
        press("Table");
        String screen = keypad("12");
        assertTrue(screen, screen.contains("Enter"));
        keypad("3");
        press("Covers");
        keypad("4");
        assertEquals("1 4.80 Lager\n1 4.60 Ale\n|Table 12|Covers 4|9.40", roll());

        // Refund mode: what is rung is taken off, and the refundable lines turn red.
        press("Refund");
        press("Cola");
        assertTrue(roll(), roll().contains("1 -2.50 Cola\n"));
        assertEquals(colour(R.color.light_red), lineColour("1 4.80 Lager"));
        press("Refund");
        assertEquals(colour(R.color.yellow_cream), lineColour("1 4.80 Lager"));

        screen = press("Void all");
        assertTrue(screen, screen.contains("Void all items?"));
        step(() -> host.click("OK"));
        assertEquals("|Table 12|Covers 4|0.00", roll());
    }

    @Test
    public void numberPromptsRefuseAnEmptyOrOutOfRangeEntryOnScreen() {
        till("2222");
        press("Lager");

        press("Qty");
        host.click("Clear");
        step(() -> host.click("Enter"));
        assertEquals("Please enter a number!", String.valueOf(entryError()));
        keypad("1000");
        assertEquals("Value should be between 0 and 999", String.valueOf(entryError()));
        step(() -> host.click("Cancel"));

        press("Table");
        keypad("41");
        assertEquals("Value should be between 1 and 40", String.valueOf(entryError()));
        step(() -> host.click("Cancel"));

        assertEquals("1 4.80 Lager\n|||4.80", roll());
    }

    @Test
    public void aPluShiftGoesWithTheNextItemOnlyAndLightsItsKeyAlone() {
        till("2222");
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
        assertEquals("1 4.60 Ale\n1 5.80 Large Lager\n1 4.80 Lager\n|||15.20", roll());

        // Cancel leaves the shift on the key and with the next item, and leaves the modifiers.
        press("Large");
        press("Cancel");
        assertTrue(flashing(key("Large")));
        press("Cider");
        assertTrue(roll(), roll().contains("1 5.90 Large Cider\n|"));
        step(() -> host.click("Food"));
        press("Burger");
        press("Cancel");
        assertNotNull(key("Sirloin steak"));
        assertTrue(roll(), roll().contains("1 12.00 Burger\n|"));
    }

    @Test
    public void aLineKeyWithNoLineSelectedAsksForOne() {
        till("2222");
        String screen = press("Void");
        assertTrue(screen, screen.contains("Please select a line on the till roll first."));
    }

    @Test
    public void theTillWideKeysSetPriceLevelsCompAllOpenTheDrawerAndToggleTheReceipt() {
        till("2222");
        press("More");
        press("Happy hour");
        assertTrue(flashing(key("Happy hour")));
        press("Staff price");
        press("Back");
        press("Lager");
        press("Lager");
        assertEquals("1 3.50 3 Lager\n1 3.80 2 Lager\n|||7.30", roll());

        press("Comp all");
        assertEquals("1 3.50 * Lager\n1 3.80 * Lager\n-7.30 Comps\n|||0.00", roll());

        String screen = press("No sale");
        assertTrue(screen, screen.contains("Open the cash drawer?"));
        screen = step(() -> host.click("Open"));
        assertTrue(screen, screen.contains("The drawer of Bar 1 is open (no sale 1)."));
        step(() -> host.click("OK"));

        press("Receipt");
        assertTrue(flashing(key("Receipt")));
        press("Receipt");
        assertFalse(flashing(key("Receipt")));
    }

    @Test
    public void theTillsRollStaysLiveAfterAnOrdersRollWasShownOnItsOwnScreen() {
        till("2222");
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
        assertEquals("1 4.60 Ale\n|||4.60", roll());
    }
}
