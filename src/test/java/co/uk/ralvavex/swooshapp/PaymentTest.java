package co.uk.ralvavex.swooshapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PaymentTest extends BackOfficeTest {

    @After
    public void takeTheCardAway() {
        System.clearProperty("till.card");
        System.clearProperty("till.card.tip");
        System.clearProperty("till.camera.code");
        System.clearProperty("till.printer.out");
    }

    /** Logs on for selling and waits, as a user would, until the till shows its keyboards (read in the background). */
    private void logInAs(String loginCode) {
        logIn(loginCode, "Login");
        for (int i = 0; i < 20 && host.find("Lager") == null; i++) {
            host.settle();
        }
    }

    /** Logs Anna on, rings a lager and an ale (9.40) and opens the payment screen. */
    private String payForTwoDrinks() {
        logInAs("1111");
        step(() -> host.click("Lager"));
        step(() -> host.click("Ale"));
        return step(() -> host.click("Pay"));
    }

    @Test
    public void cashAndCardPayTheOrderThenTheReceiptPrintsAndTheServerIsLoggedOut() throws Exception {
        settings("MPOSLOCALRECEIPTPRINTENABLED", "Y");
        File printed = printerPaper();
        logInAs("1111");
        step(() -> host.click("Lager"));
        step(() -> host.click("Ale"));
        step(() -> host.click("Receipt"));

        String screen = step(() -> host.click("Pay"));
        assertTrue(screen, host.current() instanceof PaymentActivity && screen.contains("[9.40]"));
        screen = step(() -> host.click("£5"));
        assertTrue(screen, screen.contains("Paid \n5.00\nAmount Due\n4.40"));
        screen = step(() -> host.click("Card"));
        assertTrue(screen, screen.contains("Paid \n9.40\nAmount Due\n0.00"));
        screen = step(() -> host.click("Confirm"));
        assertTrue(screen, screen.contains("Tendered\n9.40\nChange\n0.00"));
        String receipt = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
        assertTrue(receipt, receipt.contains("Lager") && receipt.contains("Ale") && receipt.contains("9.40"));

        step(() -> host.click("OK"));
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void cancellingAfterACashPaymentReturnsToTheTillRollAndKeepsThePayment() {
        payForTwoDrinks();
        step(() -> host.click("2"));
        step(() -> host.click("0"));
        step(() -> host.click("0"));
        step(() -> host.click("Cash"));

        String screen = step(() -> host.click("Cancel"));
        assertTrue(screen, host.current() instanceof TillActivity && screen.contains("Lager") && screen.contains("Ale"));
        screen = step(() -> host.click("Pay"));
        assertTrue(screen, screen.contains("[7.40]") && screen.contains("Paid \n2.00"));
    }

    @Test
    public void keypadMediaCustomAndFastKeysPayAndOverTenderingGivesChange() {
        payForTwoDrinks();
        step(() -> host.click("1"));
        step(() -> host.click("00"));
        step(() -> host.click("Cash"));
        step(() -> host.click("2"));
        step(() -> host.click("00"));
        String screen = step(() -> host.click("Gift card"));
        assertTrue(screen, screen.contains("Gift card\n2.00") && screen.contains("Paid \n3.00\nAmount Due\n6.40"));
        step(() -> host.click("3"));
        step(() -> host.click("00"));
        step(() -> host.click("Voucher"));
        screen = step(() -> host.click("£5"));
        assertTrue(screen, screen.contains("Paid \n11.00\nChange\n1.60") && screen.contains("[(0.00)]"));
        screen = step(() -> host.click("Confirm"));
        assertTrue(screen, screen.contains("Tendered\n11.00\nChange\n1.60"));
    }

    @Test
    public void aRefundIsPaidBackOnTheCardAndTheChangeTimeoutLogsOut() {
        logInAs("2222");
        step(() -> host.click("Refund"));
        step(() -> host.click("Lager"));
        String screen = step(() -> host.click("Pay"));
        assertTrue(screen, screen.contains("[-4.80]"));
        screen = step(() -> host.click("Card"));
        assertTrue(screen, screen.contains("Paid \n-4.80\nAmount Due\n0.00"));
        screen = step(() -> host.click("Confirm"));
        assertTrue(screen, screen.contains("Refunded\n4.80") && !screen.contains("Received"));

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
        assertTrue(screen, !screen.contains("--- dialog ---") && screen.contains("Paid \n0.00"));

        System.setProperty("till.card", "approve");
        System.setProperty("till.card.tip", "150");
        screen = step(() -> host.click("Card"));
        assertTrue(screen, screen.contains("Paid \n9.40\nAmount Due\n0.00"));
    }

    @Test
    public void theTillsSettingsBlockCashAndCardOverpaymentAndAskForTheAmount() throws Exception {
        settings("DISABLECASHPAYMENTS", "Y", "PREVENTOVERPAYMENT", "Y", "FORCEPAYMENTENTRY", "Y");
        String screen = payForTwoDrinks();
        assertTrue(screen, screen.contains("[(0.00)]") && screen.contains("Amount Due\n9.40"));
        step(() -> host.click("1"));
        step(() -> host.click("00"));
        step(() -> host.click("Cash"));
        screen = step(() -> host.click("£5"));
        assertTrue(screen, screen.contains("Paid \n0.00"));

        step(() -> host.click("00"));
        screen = step(() -> host.click("Card"));
        assertTrue(screen, screen.contains("Payment amount is greater than outstanding balance.") && screen.contains("Paid \n0.00"));
    }

    @Test
    public void aCodeScannedOnThePaymentScreenIsNoCardPayment() {
        payForTwoDrinks();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.setProperty("till.camera.code", "TABLE 12");
        String screen = step(() -> host.current().onKeyDown(KeyEvent.KEYCODE_CAMERA,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
        assertTrue(screen, host.current() instanceof PaymentActivity && screen.contains("Paid \n0.00"));
    }
}
