/*
 * Builds the launch intent for the Dojo payment app and turns the app's result intent into a
 * PaymentResponse. The amount and refund flag come from PaymentProviderBase. The intent action
 * alone tells a refund from a sale, and the amount is sent as whole pennies.
 */
package co.uk.ralvavex.swooshapp.paymentproviders;

import android.content.Intent;

import java.util.HashMap;
import java.util.Locale;

public class DojoPaymentProvider extends PaymentProviderBase implements PaymentProvider {
    public DojoPaymentProvider(HashMap<String, String> args) {
        super(args);
    }

    @Override
    public String getCode() {
        return "dojo";
    }

    @Override
    public Intent getIntent() {
        Intent i;
        if(isRefund()) {
            i = new Intent("com.dojo.action.REFUND");
        } else {
            i = new Intent("com.dojo.action.SALE");
        }
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The amount is scaled to pennies, made positive and rounded to a whole number, so 12.5
        // becomes 1250 and -3.2 becomes 320. A refund is therefore signalled only by the action.
        // Locale.UK keeps the digits parseable. A value beyond int range makes parseInt throw
        // NumberFormatException.
        int amountPennies = Integer.parseInt(String.format(Locale.UK, "%.0f", Math.abs(getAmount() * 100)));
        i.putExtra("com.dojo.extra.BASE_AMOUNT", amountPennies);

        return i;
    }

    @Override
    public PaymentResponse parseResponse(Intent intent) {
        if(intent == null) {
            return null;
        }

        // Missing amount extras default to 0. The transaction amount includes the tip, so a base
        // of 1000 with a gratuity of 150 gives "1150" and a tip of "150".
        int amountPennies = intent.getIntExtra("com.dojo.extra.BASE_AMOUNT", 0);
        int gratuityPennies = intent.getIntExtra("com.dojo.extra.GRATUITY_AMOUNT", 0);

        PaymentResponse response = new PaymentResponse();
        // The masked card number is always "0000" and the error message is always empty.
        response
            .setResult(intent.getStringExtra("com.dojo.extra.TRANSACTION_RESULT"))
            .setAuthorizationCode(intent.getStringExtra("com.dojo.extra.AUTH_CODE"))
            .setCardBrandName(intent.getStringExtra("com.dojo.extra.CARD_SCHEME"))
            .setMaskedCardNumber("0000")
            .setTransactionAmount(String.valueOf(amountPennies + gratuityPennies))
            .setTipAmount(String.valueOf(gratuityPennies))
            .setErrorMessage("");

        return response;
    }
}
