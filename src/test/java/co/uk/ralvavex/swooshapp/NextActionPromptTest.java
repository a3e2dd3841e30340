/*
 * Robolectric tests of the prompts, notices and choice lists the back office puts in front of the
 * till screen, on a landscape tablet configuration. Each test logs on with code 1111 through
 * `till`, drives keys with `step` and `keypad`, and passes the returned screen text through
 * `dialogs` to read only what is in front. It then checks the till roll from `roll()`. Most tests
 * end by pressing another key, to show the till still answers after a prompt is answered,
 * cancelled or refused.
 */
package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The back office's next actions on the till screen: each prompt, its answer, its cancel, the notices and options. */
@Config(qualifiers = "w1280dp-h800dp-land")
public class NextActionPromptTest extends BackOfficeTest {

    /** The dialogs in front of the screen, or "" when there are none. */
    private static String dialogs(String screen) {
        // The dialog section is taken to run from its marker to the end of the screen text. A
        // missing marker gives "", so an `isEmpty()` check on the result means nothing is left in
        // front.
        int at = screen.indexOf("--- dialog ---");
        return at < 0 ? "" : screen.substring(at);
    }

    @Test
    public void anOpenPriceItemAsksItsPriceOfferingTheListedOne() {
        till("1111");
        step(() -> host.click("Food"));
        String prompt = dialogs(step(() -> host.click("Chef's special")));
        // The price prompt shows the listed 16.00. Keypad digits are read in pence, so "1450"
        // rings 14.50.
        assertTrue(prompt, prompt.contains("16.00") && prompt.contains("Enter"));

        keypad("1450");
        // Roll lines read quantity, price and name, and the last field after "|" is the order
        // total.
        assertTrue(roll(), roll().contains("1 14.50 Chef's special") && roll().endsWith("|14.50"));
    }

    @Test
    public void cancellingTheCoversSeatsTheTableWithoutThemAndTheNextKeyWorks() {
        till("1111");
        step(() -> host.click("Table"));
        // Entering table 12 is what brings up the covers prompt.
        String prompt = dialogs(keypad("12"));
        assertTrue("the prompt shows its title", prompt.contains("Covers at table 12\n"));
        step(() -> host.click("Cancel"));
        // The empty field between the last two bars means the table has no covers.
        assertTrue(roll(), roll().contains("|Table 12||"));

        step(() -> host.click("Lager"));
        assertTrue(roll(), roll().contains("1 4.80 Lager"));
    }

    @Test
    public void cancellingTheManagersCodeEndsTheCallAndTheNextKeyWorks() {
        till("1111");
        step(() -> host.click("More"));
        step(() -> host.click("Mgr on"));
        String screen = step(() -> host.click("Cancel"));
        assertTrue(screen, dialogs(screen).isEmpty());

        // A second key is rung to show the cancelled call left nothing waiting.
        step(() -> host.click("Lager"));
        assertTrue(roll(), roll().contains("1 4.80 Lager"));
    }

    @Test
    public void anOpenDescriptionItemAsksItsDescription() {
        till("1111");
        String prompt = dialogs(step(() -> host.click("Cocktail")));
        assertTrue(prompt, prompt.contains("Describe the Cocktail of the day"));

        host.type("dialog_message", "mojito");
        step(() -> host.click("OK"));
        // The typed "mojito" comes back upper-cased at the item's 8.50.
        assertTrue(roll(), roll().contains("1 8.50 MOJITO") && roll().endsWith("|8.50"));
    }

    @Test
    public void aDrawerNotConfirmedStaysShut() {
        till("1111");
        step(() -> host.click("More"));
        step(() -> host.click("Drawer"));
        String screen = step(() -> host.click("Cancel"));
        assertTrue(screen, dialogs(screen).isEmpty());

        // The cancelled attempt is not counted, so the confirmed opening is no sale 1.
        step(() -> host.click("Drawer"));
        String notice = dialogs(step(() -> host.click("Open")));
        assertTrue(notice, notice.contains("The drawer of Bar 1 is open (no sale 1)."));
    }

    @Test
    public void aDiscountKeyWithoutItsOwnOffersTheListOfDiscounts() {
        till("1111");
        step(() -> host.click("Lager"));
        step(() -> host.click("More"));
        String list = dialogs(step(() -> host.click("Discount")));
        assertTrue(list, list.contains("Choose a discount") && list.contains("10% off") && list.contains("5.00 off"));

        step(() -> host.click("10% off"));
        // Ten percent of the 4.80 lager is 0.48, leaving a total of 4.32.
        assertTrue(roll(), roll().contains("-0.48 10% off") && roll().endsWith("|4.32"));
    }

    @Test
    public void cancellingTheListEndsTheCallAndTheNextKeyWorks() {
        till("1111");
        step(() -> host.click("Lager"));
        step(() -> host.click("More"));
        step(() -> host.click("Discount"));
        String screen = step(() -> host.click("Cancel"));
        assertTrue(screen, dialogs(screen).isEmpty());
        // The cancel changed nothing: the total is still the lager's 4.80, and the ale brings it
        // to 9.40.
        assertTrue(roll(), roll().endsWith("|4.80"));

        step(() -> host.click("Ale"));
        assertTrue(roll(), roll().contains("1 4.60 Ale") && roll().endsWith("|9.40"));
    }

    @Test
    public void theVoidReasonOtherSendsTheReasonTypedInstead() {
        till("1111");
        step(() -> host.click("Lager"));
        // The screen turns as the reasons open, while they are still loading.
        ((AppCompatActivity) host.current()).getSupportFragmentManager()
                .addFragmentOnAttachListener((fragments, dialog) -> host.current().recreate());
        // The listener recreates the activity on each fragment attach, so the void reasons and the
        // "Other" entry have to survive a recreation.
        step(() -> host.click("Void"));
        step(() -> host.click("Other"));
        host.type("other_reason", "dropped glass");
        step(() -> host.click("Send"));
        // The typed reason is checked in the order details, where the extra detail shows it beside
        // the voided item.
        step(() -> host.click("Details"));
        String screen = step(() -> host.click("Show extra detail"));
        assertTrue(screen, screen.contains("Lager (dropped glass)"));
    }

    @Test
    public void aRefusalShowsTheBackOfficesNoticeAndTheNextKeyWorks() {
        till("1111");
        // With nothing rung, the discount key is refused.
        String notice = dialogs(step(() -> host.click("10% off")));
        assertTrue(notice, notice.contains("Ring the items first."));

        // The notice has to be dismissed before the next key reaches the till.
        step(() -> host.click("OK"));
        step(() -> host.click("Lager"));
        assertTrue(roll(), roll().contains("1 4.80 Lager"));
    }

    @Test
    public void aPriceTypedOnThePriceKeyIsKeptForTheNextItemOnly() {
        till("1111");
        step(() -> host.click("More"));
        step(() -> host.click("Price"));
        keypad("300");

        step(() -> host.click("Lager"));
        step(() -> host.click("Ale"));
        // The 3.00 from the price key applies to the lager only, and the ale goes back to its
        // 4.60, so the total is 7.60.
        assertTrue(roll(), roll().contains("1 3.00 Lager\n1 4.60 Ale\n") && roll().endsWith("|7.60"));
    }
}
