package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The back office's next actions on the till screen: each prompt, its answer, its cancel, the notices and options. */
@Config(qualifiers = "w1280dp-h800dp-land")
public class NextActionPromptTest extends BackOfficeTest {

    private static final int[] DIGITS = {R.id.itemQuantityBtnNo0, R.id.itemQuantityBtnNo1, R.id.itemQuantityBtnNo2,
            R.id.itemQuantityBtnNo3, R.id.itemQuantityBtnNo4, R.id.itemQuantityBtnNo5, R.id.itemQuantityBtnNo6,
            R.id.itemQuantityBtnNo7, R.id.itemQuantityBtnNo8, R.id.itemQuantityBtnNo9};

    /** Logs Anna on and waits for the till's keyboards. */
    private String till() {
        String screen = logIn("1111", "Login");
        for (int i = 0; i < 10 && !screen.contains("More"); i++) {
            screen = step(() -> { });
        }
        return screen;
    }

    /** The till roll as it shows: a row a line, then the table, covers and total. */
    private String roll() {
        View fragment = host.current().findViewById(R.id.till_roll_container);
        ListView list = fragment.findViewById(R.id.tillRollList);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            text.append(texts(list.getChildAt(i)).trim()).append('\n');
        }
        for (int id : new int[]{R.id.tillRollTableNo, R.id.tillRollCovers, R.id.amountDue}) {
            text.append(((TextView) fragment.findViewById(id)).getText()).append('\n');
        }
        return text.toString();
    }

    /** Presses the digits on the keypad of the prompt in front (its entry may show the same digits). */
    private void keypad(String digits) {
        List<View> roots = host.roots();
        View prompt = roots.get(roots.size() - 1);
        for (char digit : digits.toCharArray()) {
            prompt.findViewById(DIGITS[digit - '0']).performClick();
        }
    }

    /** The dialogs in front of the screen, or "" when there are none. */
    private static String dialogs(String screen) {
        int at = screen.indexOf("--- dialog ---");
        return at < 0 ? "" : screen.substring(at);
    }

    @Test
    public void anOpenPriceItemAsksItsPriceOfferingTheListedOne() {
        till();
        step(() -> host.click("Food"));
        String prompt = dialogs(step(() -> host.click("Chef's special")));
        assertTrue(prompt, prompt.contains("16.00") && prompt.contains("Enter"));

        keypad("1450");
        step(() -> host.click("Enter"));
        assertTrue(roll(), roll().contains("1 14.50 Chef's special") && roll().endsWith("14.50\n"));
    }

    @Test
    public void cancellingTheCoversSeatsTheTableWithoutThemAndTheNextKeyWorks() {
        till();
        step(() -> host.click("Table"));
        keypad("12");
        String prompt = dialogs(step(() -> host.click("Enter")));
        assertTrue("the prompt shows its title", prompt.contains("Covers at table 12\n"));
        step(() -> host.click("Cancel"));
        assertTrue(roll(), roll().contains("Table 12\n\n"));

        step(() -> host.click("Lager"));
        assertTrue(roll(), roll().contains("1 4.80 Lager"));
    }

    @Test
    public void cancellingTheManagersCodeEndsTheCallAndTheNextKeyWorks() {
        till();
        step(() -> host.click("More"));
        step(() -> host.click("Mgr on"));
        String screen = step(() -> host.click("Cancel"));
        assertTrue(screen, dialogs(screen).isEmpty());

        step(() -> host.click("Lager"));
        assertTrue(roll(), roll().contains("1 4.80 Lager"));
    }

    @Test
    public void anOpenDescriptionItemAsksItsDescription() {
        till();
        String prompt = dialogs(step(() -> host.click("Cocktail")));
        assertTrue(prompt, prompt.contains("Describe the Cocktail of the day"));

        host.type("dialog_message", "mojito");
        step(() -> host.click("OK"));
        assertTrue(roll(), roll().contains("1 8.50 MOJITO") && roll().endsWith("8.50\n"));
    }

    @Test
    public void aDrawerNotConfirmedStaysShut() {
        till();
        step(() -> host.click("More"));
        step(() -> host.click("Drawer"));
        String screen = step(() -> host.click("Cancel"));
        assertTrue(screen, dialogs(screen).isEmpty());

        step(() -> host.click("Drawer"));
        String notice = dialogs(step(() -> host.click("Open")));
        assertTrue(notice, notice.contains("The drawer of Bar 1 is open (no sale 1)."));
    }

    @Test
    public void aDiscountKeyWithoutItsOwnOffersTheListOfDiscounts() {
        till();
        step(() -> host.click("Lager"));
        step(() -> host.click("More"));
        String list = dialogs(step(() -> host.click("Discount")));
        assertTrue(list, list.contains("Choose a discount") && list.contains("10% off") && list.contains("5.00 off"));

        step(() -> host.click("10% off"));
        assertTrue(roll(), roll().contains("-0.48 10% off") && roll().endsWith("4.32\n"));
    }

    @Test
    public void cancellingTheListEndsTheCallAndTheNextKeyWorks() {
        till();
        step(() -> host.click("Lager"));
        step(() -> host.click("More"));
        step(() -> host.click("Discount"));
        String screen = step(() -> host.click("Cancel"));
        assertTrue(screen, dialogs(screen).isEmpty());
        assertTrue(roll(), roll().endsWith("4.80\n"));

        step(() -> host.click("Ale"));
        assertTrue(roll(), roll().contains("1 4.60 Ale") && roll().endsWith("9.40\n"));
    }

    @Test
    public void aVoidAsksTheReasonFromTheBackOfficesList() {
        till();
        step(() -> host.click("Lager"));
        String reasons = dialogs(step(() -> host.click("Void")));
        assertTrue(reasons, reasons.contains("Customer changed mind") && reasons.contains("Wrong item"));

        step(() -> host.click("Wrong item"));
        assertFalse(roll(), roll().contains("Lager"));
        assertTrue(roll(), roll().endsWith("0.00\n"));
    }

    @Test
    public void aRefusalShowsTheBackOfficesNoticeAndTheNextKeyWorks() {
        till();
        String notice = dialogs(step(() -> host.click("10% off")));
        assertTrue(notice, notice.contains("Ring the items first."));

        step(() -> host.click("OK"));
        step(() -> host.click("Lager"));
        assertTrue(roll(), roll().contains("1 4.80 Lager"));
    }

    @Test
    public void aPriceTypedOnThePriceKeyIsKeptForTheNextItemOnly() {
        till();
        step(() -> host.click("More"));
        step(() -> host.click("Price"));
        keypad("300");
        step(() -> host.click("Enter"));

        step(() -> host.click("Lager"));
        step(() -> host.click("Ale"));
        assertTrue(roll(), roll().contains("1 3.00 Lager\n1 4.60 Ale\n") && roll().endsWith("7.60\n"));
    }

    @Test
    public void anItemWithModifiersShowsThemUntilOneIsRung() {
        till();
        step(() -> host.click("Food"));
        String modifiers = step(() -> host.click("Sirloin steak"));
        assertTrue(modifiers, modifiers.contains("Medium") && !modifiers.contains("Burger"));

        String mains = step(() -> host.click("Medium"));
        assertTrue(roll(), roll().contains("1 18.50 Sirloin steak\n0.00 Medium\n"));
        assertTrue(mains, mains.contains("Burger") && !mains.contains("Rare"));
    }
}
