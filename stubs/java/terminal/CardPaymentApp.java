/*
 * Stand-in for the card payment app installed on the payment terminal (a device, not to be had
 * here), which PaymentActivity calls by intent through its payment provider. It answers the intent
 * that the app's EvoPaymentProvider sends (its component and action, which the host registers with
 * the package manager): it reads the amount in pence ("amount") and the transaction type ("type",
 * the ids of model.CardPaymentActionType), and answers as an approving terminal would, with result
 * "0", an authorisation code, the card's scheme and masked number, and the amount taken with the
 * tip (in pence, as the provider reads them).
 *
 * What the customer does at the terminal is the system property till.card: unset or "approve" (the
 * card is approved), "decline" (the card issuer declines it) or "cancel" (the customer cancels, and
 * the app gets no result data). A tip the customer adds to a purchase is till.card.tip, in pence.
 */
package terminal;

import android.content.Intent;

import co.uk.ralvavex.swooshapp.model.CardPaymentActionType;
import co.uk.ralvavex.swooshapp.paymentproviders.EvoPaymentProvider;

import java.util.HashMap;

public class CardPaymentApp {

    static final String CARD_PROPERTY = "till.card";
    static final String TIP_PROPERTY = "till.card.tip";

    /** The card in front of the terminal. */
    static final String CARD_SCHEME = "DEBIT";
    static final String CARD_NUMBER = "************0119";

    private static int lastAuthCode;

    /** The intent the app's provider sends this app, with the component and action it answers. */
    public static Intent address() {
        return new EvoPaymentProvider(new HashMap<>()).getIntent();
    }

    /** Runs the transaction the intent asks for and returns the answer, or null when the customer cancels. */
    public static synchronized Intent transact(Intent request) {
        String answer = System.getProperty(CARD_PROPERTY, "approve");
        if ("cancel".equals(answer)) {
            return null;
        }
        Intent result = new Intent();
        String type = request.getStringExtra("type");
        boolean purchase = String.valueOf(CardPaymentActionType.getIdForName(CardPaymentActionType.TR_PURCHASE)).equals(type);
        boolean refund = String.valueOf(CardPaymentActionType.getIdForName(CardPaymentActionType.TR_RETURN)).equals(type);
        long amount;
        try {
            amount = Long.parseLong(request.getStringExtra("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if ((!purchase && !refund) || amount <= 0) {
            return result.putExtra("result", "INVALID").putExtra("errorMessage", "Invalid transaction.");
        }
        if ("decline".equals(answer)) {
            return result.putExtra("result", "DECLINED").putExtra("errorMessage", "Declined by the card issuer.");
        }
        long tip = purchase ? Long.getLong(TIP_PROPERTY, 0) : 0;
        return result.putExtra("result", "0")
                .putExtra("authorizationCode", String.format("%06d", ++lastAuthCode))
                .putExtra("cardBrandName", CARD_SCHEME)
                .putExtra("maskedCardNumber", CARD_NUMBER)
                .putExtra("transactionAmount", String.valueOf(amount + tip))
                .putExtra("transactionAmountInTerminalCurrency", String.valueOf(amount + tip))
                .putExtra("tipAmount", String.valueOf(tip));
    }
}
