/*
 * Robolectric tests of previous receipts, order till rolls and details, print groups and printer
 * steering, against the seeded back office orders described below. `yesterday` logs on and uses
 * `pickDaysAgo` to set the trading date through the date picker fragment. Most checks go through
 * `inOrder`, which requires each text to fill a whole line of the screen and to come after the
 * previous one. Some tests recreate the activity while a list dialog loads, to show the list still
 * arrives afterwards.
 */
package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Previous receipts, an order's till roll and details, print groups, printer steering and the
 * reprint from the login screen. The stub back office seeds yesterday's closed orders: 901 (till 1,
 * Anna, 12.10, a voided cider), 902 (till 2, Ben, table 12, 54.00) and 903 (till 1, Anna, tab
 * "Harbour crew", 21.90).
 */
@Config(qualifiers = "w1280dp-h800dp-land")
public class ReceiptsTest extends BackOfficeTest {

    /** On the previous receipts screen: picks the day that many days back in the date picker. */
    private String pickDaysAgo(int days) {
        // The picker has to be open before its fragment can be found under its tag.
        step(() -> host.click("Choose date"));
        Calendar day = Calendar.getInstance();
        // Calendar handles month and year boundaries: one day back from the 1st gives the last day
        // of the previous month.
        day.add(Calendar.DAY_OF_MONTH, -days);
        // The date is set on the dialog itself; like `Calendar.MONTH`, DatePickerDialog takes a
        // zero-based month, so the value passes unchanged.
        DialogFragment picker = (DialogFragment) ((AppCompatActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("tradingDatePicker");
        ((DatePickerDialog) picker.getDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        return step(() -> host.click("OK"));
    }

    /** Logs Anna on and lists yesterday's receipts. */
    private String yesterday() {
        till("1111");
        step(() -> host.click("Receipts"));
        return pickDaysAgo(1);
    }

    /** True when the texts show up on the screen in this order. */
    private static boolean inOrder(String screen, String... texts) {
        // `at` starts at -1, so a first text missing from the screen gives -1 and fails the check.
        int at = -1;
        for (String text : texts) {
            // Wrapping the text in newlines makes it match only a whole line, so "12" does not
            // match inside "12.10". For "\nA\nB\n", A is found at 0 and B at 2, so the order
            // holds.
            int next = screen.indexOf("\n" + text + "\n", at);
            // Not finding a text gives -1, which is never above `at`. A text found at `at` itself,
            // as with the same text twice in a row, also fails.
            if (next <= at) {
                return false;
            }
            at = next;
        }
        return true;
    }

    @Test
    public void tappingASortedColumnAgainReversesItAndAnotherColumnSortsAscending() {
        String screen = yesterday();
        // Receipts start sorted by order number.
        assertTrue(screen, inOrder(screen, "901", "902", "903"));
        screen = step(() -> host.click("Total"));
        // The first tap on Total sorts ascending, and the second tap reverses it.
        assertTrue(screen, inOrder(screen, "12.10", "21.90", "54.00"));
        screen = step(() -> host.click("Total"));
        assertTrue(screen, inOrder(screen, "54.00", "21.90", "12.10"));
        screen = step(() -> host.click("No."));
        assertTrue(screen, inOrder(screen, "901", "902", "903"));
    }

    @Test
    public void aTradingDatePickedListsThatDaysOrdersAndCurrentSessionComesBack() {
        till("1111");
        String screen = step(() -> host.click("Receipts"));
        // The current session has no closed orders, so the list starts empty.
        assertTrue(screen, screen.contains("No receipts found"));

        screen = pickDaysAgo(1);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // The heading shows the date as day/month/year with two-digit day and month.
        String date = String.format("%1$td/%1$tm/%1$tY", day);
        // Each row reads order number, till, server, table or tab name, then total.
        assertTrue(screen, screen.contains("Showing session data for: " + date) && !screen.contains("No receipts found")
                && inOrder(screen, "902", "2", "Ben", "12", "54.00") && inOrder(screen, "903", "1", "Anna", "Harbour crew", "21.90"));

        screen = step(() -> host.click("Current session"));
        assertTrue(screen, screen.contains("Showing current session data") && screen.contains("No receipts found")
                && !screen.contains("902"));
    }

    @Test
    public void anOrdersTillRollOpensFromItsRowAndItsReceiptIsReprinted() {
        yesterday();
        // Tapping an order number opens that order's till roll.
        String screen = step(() -> host.click("902"));
        assertTrue(screen, host.current() instanceof OrderTillRollActivity && screen.contains("Order #902")
                && inOrder(screen, "Table 12", "Covers 2", "Ben", "2", "11.00", "House red", "2", "11.00", "Soup of the day",
                "1", "18.50", "Sirloin steak", "0.00", "Medium"));

        screen = step(() -> host.click("Print receipt"));
        assertTrue(screen, screen.contains("The bill for order 902 (54.00) is printing at Bar 1."));
    }

    @Test
    public void theLastReceiptIsReprintedFromTheLoginScreen() {
        // After registering and continuing to the login screen, the reprinted receipt is order
        // 903's.
        register();
        step(() -> host.click("Continue"));
        String screen = step(() -> host.click("Print receipt"));
        assertTrue(screen, host.current() instanceof LoginActivity
                && screen.contains("The bill for order 903 (21.90) is printing at Bar 1."));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void orderDetailsShowWhatWasSoldAndTheExtraDetailAddsWhatWasDone() throws Exception {
        // Order 901 sat at a table whose number has a letter.
        seed(seed -> ((List<Map<String, Object>>) seed.get("closedOrders")).get(0).put("tableNo", "4B"));
        yesterday();
        String screen = step(() -> host.click("901"));
        assertTrue(screen, host.current() instanceof OrderTillRollActivity && screen.contains("Table 4B"));
        screen = step(() -> host.click("More details"));
        assertTrue(screen, host.current() instanceof OrderDetailsActivity && inOrder(screen, "17:48:00", "1", "Anna", "2", "Lager", "Sale", "9.60")
                && inOrder(screen, "Cola", "Sale", "2.50") && !screen.contains("Cider"));

        screen = step(() -> host.click("Show extra detail"));
        // Extra detail adds the voided cider with its reason and the cash payment, with their
        // times, after the sales.
        assertTrue(screen, inOrder(screen, "Lager", "Cola", "17:55:00", "1", "Anna", "1", "Cider (Wrong item)", "Void",
                "18:12:00", "1", "Anna", "0", "Cash 12.10") && screen.contains("Hide extra detail"));

        screen = step(() -> host.click("Hide extra detail"));
        assertTrue(screen, !screen.contains("Cider") && screen.contains("Show extra detail"));
    }

    @Test
    public void theDetailsKeyShowsTheOpenOrdersDetails() {
        till("1111");
        step(() -> host.click("Lager"));
        String screen = step(() -> host.click("Details"));
        assertTrue(screen, host.current() instanceof OrderDetailsActivity && inOrder(screen, "Anna", "1", "Lager", "Sale", "4.80"));
    }

    @Test
    public void detailsPrintOnTheReceiptPrinterPickedAndNotWhenThePickIsCancelled() {
        yesterday();
        step(() -> host.click("901"));
        step(() -> host.click("More details"));
        String screen = step(() -> host.click("Print"));
        // Only the receipt printers are offered; Kitchen is not.
        assertTrue(screen, screen.contains("--- dialog ---\nPrint order 901 details on\nBar\nReceipt 1\n") && !screen.contains("Kitchen"));

        screen = step(() -> host.back());
        // Backing out of the printer choice prints nothing and leaves no dialog.
        assertFalse(screen, screen.contains("printed on") || screen.contains("--- dialog ---"));

        step(() -> host.click("Show extra detail"));
        step(() -> host.click("Print"));
        screen = step(() -> host.click("Receipt 1"));
        // The details are printed with the extra detail shown.
        assertTrue(screen, screen.contains("Order 901: 5 entries printed on Receipt 1."));

        // The screen turns as the printers open again, while they are still loading.
        step(() -> host.click("OK"));
        ((AppCompatActivity) host.current()).getSupportFragmentManager()
                .addFragmentOnAttachListener((fragments, dialog) -> host.current().recreate());
        screen = step(() -> host.click("Print"));
        // After the recreation, the printer list still comes up.
        assertTrue(screen, screen.contains("Print order 901 details on\nBar\nReceipt 1\n"));
    }

    @Test
    public void aLineMovesToAnotherPrintGroupAndTheTillRollShowsItUnderIt() {
        till("1111");
        step(() -> host.click("Lager"));
        String screen = step(() -> host.click("Print group"));
        ListView groups = host.current().findViewById(R.id.printGroupsList);
        // Checked position 3 is the fourth group, Bar, where the lager starts.
        assertTrue(screen, inOrder(screen, "Starters", "Mains", "Desserts", "Bar") && groups.getCheckedItemPosition() == 3);

        step(() -> host.click("Mains"));
        screen = step(() -> host.click("Select"));
        // The till roll shows the lager under a Mains heading.
        assertTrue(screen, host.current() instanceof TillActivity && inOrder(screen, "Anna", "Mains", "Lager", "Total", "4.80"));
    }

    @Test
    public void printerSteeringShowsEachGroupsPrintersAndTheBackOfficeKeepsAChange() {
        logIn("9999", "Manager");
        // The test waits until the Steering key appears on the manager screen.
        until("Steering");
        String screen = step(() -> host.click("Steering"));
        // Each group is followed by its first and second printers.
        assertTrue(screen, inOrder(screen, "Hot food", "Kitchen", "None", "Drinks", "Bar", "None", "Desserts", "Kitchen", "Receipt 1"));

        // The spinner is found through the row holding the "Hot food" label.
        View row = (View) host.find("Hot food").getParent();
        Spinner printer1 = row.findViewById(R.id.steeringGroupPrinter1);
        // Every item is checked, so whichever position holds "Receipt 1" ends up selected.
        for (int i = 0; i < printer1.getCount(); i++) {
            if ("Receipt 1".equals(printer1.getItemAtPosition(i))) {
                printer1.setSelection(i);
            }
        }
        // The selection is settled before Save, so the chosen printer is what gets sent.
        host.settle();
        screen = step(() -> host.click("Save"));
        assertTrue(screen, host.current() instanceof ManagerActivity);

        screen = step(() -> host.click("Steering"));
        // Opened again, Hot food's first printer shows the saved Receipt 1, and the Drinks row is
        // unchanged.
        assertTrue(screen, inOrder(screen, "Hot food", "Receipt 1", "None", "Drinks", "Bar"));
    }
}
