/*
 * Drives the till in landscape at 1280 by 800 dp against the stub back office, charging an order
 * to a deposit, a room, an event, an account or Welcome. Most tests start with lagerOnTheOrder,
 * which leaves a 4.80 lager on the order with the booking keys in reach. Each then clicks through
 * a booking list and its confirmation. A charge that goes through lands on the login screen, and
 * assertClosedAndLogOnAgain logs code 1111 back on to check that the new order no longer shows
 * 4.80. The empty-list test reseeds the back office before logging on.
 */
package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Deposits, and charging an order to a room, an event, an account or welcome. */
@Config(qualifiers = "w1280dp-h800dp-land")
public class BookingsTest extends BackOfficeTest {

    /** Logs on, rings a lager (4.80) and opens the till's second function keyboard. */
    private void lagerOnTheOrder(String loginCode) {
        // logIn registers the device first, so each test starts from the first launch; the lager
        // is rung before More, and the Deposit, Room, Event, Account and Welcome keys the tests
        // press are reached after More.
        logIn(loginCode, "Login");
        step(() -> host.click("Lager"));
        step(() -> host.click("More"));
    }

    /** Logs on again after a charge: the order that was charged is closed, so the till starts a new one. */
    private void assertClosedAndLogOnAgain(String screen) {
        // A completed charge leaves the till at the login screen; this helper always logs back on
        // with 1111, which is the code every caller used to ring the order.
        assertTrue(screen, host.current() instanceof LoginActivity);
        host.type("login_code", "1111");
        screen = step(() -> host.click("Login"));
        assertTrue(screen, host.current() instanceof TillActivity);
        // 4.80 is the lager's price, so its absence shows the charged order was not opened again.
        assertFalse(screen, screen.contains("4.80"));
    }

    @Test
    public void aDepositIsAttachedToTheOrderThenRemoved() {
        lagerOnTheOrder("1111");
        // Picking Patel's 50.00 deposit adds a -50.00 line, which takes the order to 4.80 - 50.00
        // = -45.20.
        String screen = step(() -> host.click("Deposit"));
        assertTrue(screen, screen.contains("Select a deposit booking") && screen.contains("50.00")
                && screen.contains("Okafor"));
        step(() -> host.click("Patel"));
        screen = step(() -> host.click("Select"));
        assertTrue(screen, host.current() instanceof TillActivity);
        assertTrue(screen, screen.contains("Priya Patel: Party of 8") && screen.contains("-50.00")
                && screen.contains("-45.20"));

        // On an order that already has a deposit, the Deposit key offers to remove it instead of
        // listing bookings.
        screen = step(() -> host.click("Deposit"));
        assertTrue(screen, screen.contains("Remove deposit?"));
        screen = step(() -> host.click("OK"));
        assertFalse(screen, screen.contains("Priya Patel") || screen.contains("-50.00"));
        assertTrue(screen, screen.contains("4.80"));
    }

    @Test
    public void anOrderChargedToARoomIsClosed() {
        lagerOnTheOrder("1111");
        String screen = step(() -> host.click("Room"));
        assertTrue(screen, screen.contains("Select a room booking") && screen.contains("101")
                && screen.contains("Lindqvist"));
        step(() -> host.click("Moreau"));
        screen = step(() -> host.click("Select"));
        // The confirmation puts the amount, guest name and room number on separate lines, so the
        // match uses \n between them.
        assertTrue(screen, screen.contains("Charge £4.80 to\nClaire Moreau\n101?"));
        // Cancel charges nothing and leaves the list up.
        screen = step(() -> host.click("Cancel"));
        // After Cancel the list is still up with Moreau still picked, so the next Select can go
        // straight to the confirmation.
        assertTrue(screen, host.current() instanceof BookingsActivity && !screen.contains("Charge £"));

        step(() -> host.click("Select"));
        assertClosedAndLogOnAgain(step(() -> host.click("OK")));
    }

    @Test
    public void anOrderChargedToAnEventIsClosed() {
        lagerOnTheOrder("1111");
        String screen = step(() -> host.click("Event"));
        assertTrue(screen, screen.contains("Select an event credit booking") && screen.contains("Quiz night"));
        step(() -> host.click("Garden wedding"));
        screen = step(() -> host.click("Select"));
        assertTrue(screen, screen.contains("Charge £4.80 to\nSofia Rossi\nGarden wedding?"));
        assertClosedAndLogOnAgain(step(() -> host.click("OK")));
    }

    @Test
    public void anOrderPostedToAnAccountIsClosed() {
        lagerOnTheOrder("1111");
        String screen = step(() -> host.click("Account"));
        // Sorted by name, then by reference, whatever order the back office sends them in.
        int rowing = screen.indexOf("HRC01");
        int surgery1 = screen.indexOf("HS001");
        int surgery2 = screen.indexOf("HS002");
        int choir = screen.indexOf("TC003");
        assertTrue(screen, 0 <= rowing && rowing < surgery1 && surgery1 < surgery2 && surgery2 < choir);
        step(() -> host.click("HS002"));
        screen = step(() -> host.click("Select"));
        // An account confirmation names only the account, with no second line.
        assertTrue(screen, screen.contains("Charge £4.80 to\nHillside Surgery?"));
        assertClosedAndLogOnAgain(step(() -> host.click("OK")));
    }

    @Test
    public void anOrderPostedToWelcomeIsClosedOnceConfirmed() {
        lagerOnTheOrder("1111");
        String screen = step(() -> host.click("Welcome"));
        // Welcome has no list and goes straight to a confirmation whose accept button is Charge
        // rather than OK.
        assertTrue(screen, screen.contains("Charge £4.80 to Welcome?"));
        // Declined, the order stays open on the till.
        screen = step(() -> host.click("Cancel"));
        assertTrue(screen, host.current() instanceof TillActivity && screen.contains("4.80"));

        step(() -> host.click("Welcome"));
        assertClosedAndLogOnAgain(step(() -> host.click("Charge")));
    }

    @Test
    public void emptyListsShowTheirNotices() throws Exception {
        // seed stops and restarts the back office, so it runs before lagerOnTheOrder, which
        // registers against apiUrl() of whichever back office is running.
        seed(seed -> {
            seed.put("bookings", new ArrayList<>());
            seed.put("accounts", new ArrayList<>());
        });

        lagerOnTheOrder("1111");
        String screen = step(() -> host.click("Event"));
        assertTrue(screen, screen.contains("No bookings found"));
        // Cancel dismisses the empty event list so the Account key can be pressed.
        step(() -> host.click("Cancel"));
        screen = step(() -> host.click("Account"));
        assertTrue(screen, screen.contains("No accounts found"));
    }

    @Test
    public void inRefundModeTheDialogsSayRefund() {
        // Refund is pressed before the lager is rung, so every confirmation that follows shows the
        // amount negated as -£4.80.
        logIn("2222", "Login");
        step(() -> host.click("Refund"));
        step(() -> host.click("Lager"));
        step(() -> host.click("More"));
        step(() -> host.click("Room"));
        step(() -> host.click("Moreau"));
        String screen = step(() -> host.click("Select"));
        assertTrue(screen, screen.contains("Refund -£4.80 to\nClaire Moreau\n101?"));
        // The first Cancel closes the confirmation and the second closes the room list, which
        // leaves the till keys in front.
        step(() -> host.click("Cancel"));
        step(() -> host.click("Cancel"));

        step(() -> host.click("Account"));
        step(() -> host.click("Town Choir"));
        screen = step(() -> host.click("Select"));
        assertTrue(screen, screen.contains("Refund -£4.80 to\nTown Choir?"));
        screen = step(() -> host.click("OK"));
        // Confirming a refund to an account closes the order just as a charge does, landing on the
        // login screen.
        assertTrue(screen, host.current() instanceof LoginActivity);
    }
}
