/*
 * Robolectric tests of the payment screen: tendering cash, card and custom media, cancelling,
 * refunds, the till's payment settings and camera scans. System properties set the card terminal's
 * answer, a tip, the scanned camera code and the printer output. `takeTheCardAway` clears them
 * after each test so one test's card outcome cannot carry into the next. Most tests start from
 * `payForTwoDrinks`, an order of 9.40 on the payment screen.
 */
package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import terminal.CardPaymentApp;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class PaymentTest extends BackOfficeTest {

    @After
    public void takeTheCardAway() {
        // Clearing runs after every test, including one whose assertion failed.
        System.clearProperty("till.card");
        System.clearProperty("till.card.tip");
        System.clearProperty("till.camera.code");
        System.clearProperty("till.printer.out");
    }

    /** Logs Anna on, rings a lager and an ale (9.40) and opens the payment screen. */
    private String payForTwoDrinks() {
        till("1111");
        step(() -> host.click("Lager"));
        step(() -> host.click("Ale"));
        // The returned text is the payment screen as first shown.
        return step(() -> host.click("Pay"));
    }

    @Test
    public void cashAndCardPayTheOrderThenTheReceiptPrintsAndTheServerIsLoggedOut() throws Exception {
        // Local receipt printing is switched on so the receipt ends up on the file from
        // `printerPaper`.
        settings("MPOSLOCALRECEIPTPRINTENABLED", "Y");
        File paper = printerPaper();
        till("1111");
        step(() -> host.click("Lager"));
        step(() -> host.click("Ale"));
        // The Receipt key is pressed before paying so a receipt prints when the order is settled.
        step(() -> host.click("Receipt"));

        String screen = step(() -> host.click("Pay"));
        assertTrue(screen, host.current() instanceof PaymentActivity && screen.contains("[9.40]"));
        screen = step(() -> host.click("£5"));
        // 9.40 less the 5.00 note leaves 4.40 due.
        assertTrue(screen, screen.contains("Paid \n5.00\nAmount Due\n4.40"));
        screen = step(() -> host.click("Card"));
        // The card takes the remaining 4.40, so the paid amount reaches the 9.40 total.
        assertTrue(screen, screen.contains("Paid \n9.40\nAmount Due\n0.00"));
        screen = step(() -> host.click("Confirm"));
        assertTrue(screen, screen.contains("Tendered\n9.40\nChange\n0.00"));
        String receipt = printed(paper, "9.40");
        assertTrue(receipt, receipt.contains("Lager") && receipt.contains("Ale"));

        step(() -> host.click("OK"));
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void cancellingAfterACashPaymentReturnsToTheTillRollAndKeepsThePayment() {
        payForTwoDrinks();
        // Digits 2, 0, 0 are read in pence, so Cash tenders 2.00.
        step(() -> host.click("2"));
        step(() -> host.click("0"));
        step(() -> host.click("0"));
        step(() -> host.click("Cash"));

        String screen = step(() -> host.click("Cancel"));
        assertTrue(screen, host.current() instanceof TillActivity && screen.contains("Lager") && screen.contains("Ale"));
        screen = step(() -> host.click("Pay"));
        // On the payment screen again, the 2.00 paid is kept and 7.40 of the 9.40 is still due.
        assertTrue(screen, screen.contains("[7.40]") && screen.contains("Paid \n2.00"));
    }

    @Test
    public void aCardPaymentAnsweredAfterThePaymentScreenIsReCreatedIsTakenAndItsKeysShowOnce() {
        payForTwoDrinks();
        // This click is not wrapped in `step`, so the card app's request stays pending and is
        // taken from the shadow below.
        host.click("Card");
        // The card payment app is in front while the payment screen is re-created (a rotation).
        ShadowActivity.IntentForResult cardApp = shadowOf(host.current()).getNextStartedActivityForResult();
        step(() -> host.current().recreate());
        // The result is given to the recreated activity, not the one that started the card app.
        String screen = step(() -> shadowOf(host.current()).receiveResult(cardApp.intent, Activity.RESULT_OK,
                CardPaymentApp.transact(cardApp.intent)));
        assertTrue(screen, screen.contains("Paid \n9.40\nAmount Due\n0.00"));
        // With limit -1, split keeps trailing empty pieces, so n occurrences give n+1 pieces: one
        // voucher line gives 2, and 2 minus 1 is 1.
        assertEquals(screen, 1, screen.split("\nVoucher\n", -1).length - 1);
    }

    @Test
    public void keypadAndCustomMediaPayAndOverTenderingGivesChange() {
        payForTwoDrinks();
        step(() -> host.click("2"));
        // "2" then "00" make 200 pence, a 2.00 tender.
        step(() -> host.click("00"));
        String screen = step(() -> host.click("Gift card"));
        assertTrue(screen, screen.contains("Gift card\n2.00") && screen.contains("Paid \n2.00\nAmount Due\n7.40"));
        step(() -> host.click("1"));
        step(() -> host.click("0"));
        step(() -> host.click("00"));
        screen = step(() -> host.click("Cash"));
        // 2.00 gift card plus 10.00 cash is 12.00, which is 2.60 over the 9.40 total; the amount
        // field shows (0.00).
        assertTrue(screen, screen.contains("Paid \n12.00\nChange\n2.60") && screen.contains("[(0.00)]"));
        screen = step(() -> host.click("Confirm"));
        assertTrue(screen, screen.contains("Tendered\n12.00\nChange\n2.60"));
    }

    @Test
    public void aRefundIsPaidBackOnTheCardAndTheChangeTimeoutLogsOut() {
        // Code 2222 logs on the other server, whose key set includes Refund.
        till("2222");
        step(() -> host.click("Refund"));
        step(() -> host.click("Lager"));
        String screen = step(() -> host.click("Pay"));
        assertTrue(screen, screen.contains("[-4.80]"));
        screen = step(() -> host.click("Card"));
        assertTrue(screen, screen.contains("Paid \n-4.80\nAmount Due\n0.00"));
        screen = step(() -> host.click("Confirm"));
        assertTrue(screen, screen.contains("Refunded\n4.80") && !screen.contains("Received"));

        // Ten seconds of main-looper time pass, so the change screen times out and returns to the
        // login screen.
        step(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)));
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void aDeclinedOrCancelledCardTakesNothingAndATipIsNotCountedAsPayment() {
        payForTwoDrinks();
        System.setProperty("till.card", "decline");
        String screen = step(() -> host.click("Card"));
        assertTrue(screen, screen.contains("There was an issue with the card payment. Declined by the card issuer.")
                && screen.contains("Paid \n0.00"));
        step(() -> host.click("OK"));

        System.setProperty("till.card", "cancel");
        screen = step(() -> host.click("Card"));
        // A cancelled card shows no dialog and pays nothing.
        assertTrue(screen, !screen.contains("--- dialog ---") && screen.contains("Paid \n0.00"));

        System.setProperty("till.card", "approve");
        System.setProperty("till.card.tip", "150");
        // With a tip reported by the card, the paid amount is still the order's 9.40.
        screen = step(() -> host.click("Card"));
        assertTrue(screen, screen.contains("Paid \n9.40\nAmount Due\n0.00"));
    }

    @Test
    public void theTillsSettingsBlockCashAndCardOverpaymentAndAskForTheAmount() throws Exception {
        settings("DISABLECASHPAYMENTS", "Y", "PREVENTOVERPAYMENT", "Y", "FORCEPAYMENTENTRY", "Y");
        String screen = payForTwoDrinks();
        // With payment entry forced, the amount field starts at (0.00) instead of the amount due.
        assertTrue(screen, screen.contains("[(0.00)]") && screen.contains("Amount Due\n9.40"));
        step(() -> host.click("1"));
        step(() -> host.click("00"));
        step(() -> host.click("Cash"));
        screen = step(() -> host.click("£5"));
        // The till refuses cash itself: nothing is sent, so no notice comes back.
        assertTrue(screen, screen.contains("Paid \n0.00") && !screen.contains("--- dialog ---"));

        step(() -> host.click("00"));
        screen = step(() -> host.click("Card"));
        // A card amount over the outstanding balance gets the refusal notice and nothing is paid.
        assertTrue(screen, screen.contains("Payment amount is greater than outstanding balance.") && screen.contains("Paid \n0.00"));
    }

    @Test
    public void aCodeScannedWithTheCameraOnThePaymentScreenIsNoCardPayment() {
        payForTwoDrinks();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.setProperty("till.camera.code", "TABLE 12");
        // The log is cleared so the check below only sees lines from this scan.
        ShadowLog.clear();
        String screen = step(() -> host.current().onKeyDown(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
        assertTrue(ShadowLog.getLogsForTag(MyHelper.TAG).stream().anyMatch(l -> l.msg.equals("onActivityResult: TABLE 12")));
        // The scanned code is logged but taken as no payment: the screen stays on payment with
        // 0.00 paid.
        assertTrue(screen, host.current() instanceof PaymentActivity && screen.contains("Paid \n0.00"));
    }
}
