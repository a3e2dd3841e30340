/*
 * Builds the launch intent for the Evo payment app and copies that app's result extras into a
 * PaymentResponse. The amount and refund flag come from PaymentProviderBase. Each time the intent
 * is built, the Sentry scope is also tagged with the amount and transaction type.
 * PaymentProviderFactory calls getIntent while probing, so these tags are set whenever it runs,
 * even if Evo is not chosen.
 */
package co.uk.ralvavex.swooshapp.paymentproviders;

import android.content.ComponentName;
import android.content.Intent;

import co.uk.ralvavex.swooshapp.model.CardPaymentActionType;

import io.sentry.Sentry;

import java.util.HashMap;
import java.util.Locale;

public class EvoPaymentProvider extends PaymentProviderBase implements PaymentProvider {
    public EvoPaymentProvider(HashMap<String, String> args) {
        super(args);
    }

    @Override
    public String getCode() {
        return "evo";
    }

    @Override
    public Intent getIntent() {
        Intent i = new Intent();
        // The explicit component means the intent can only resolve to this one activity. The
        // factory's query therefore finds a match only when that package is installed.
        i.setComponent(
            new ComponentName(
                "com.evopayments.payiso",
                "com.evopayments.payiso.MainActivity"
            )
        );
        i.setAction("com.evopayments.payiso.PERFORM_TRANSACTION");

        // This uses the same pennies conversion as the Dojo provider, but sends the amount as a
        // String, so 7.5 becomes "750". Values outside int range throw here before any tag is set.
        i.putExtra("amount", String.valueOf(Integer.parseInt(String.format(Locale.UK, "%.0f", Math.abs(getAmount() * 100)))));
        Sentry.configureScope(scope -> {
            scope.setTag("payment_amount", String.valueOf(Integer.parseInt(String.format(Locale.UK, "%.0f", Math.abs(getAmount() * 100)))));
        });

        // Refund mode picks the return type id. Otherwise the purchase id is used. The chosen id
        // is sent as a String and mirrored in the Sentry "type" tag.
        if(isRefund()) {
            i.putExtra("type", String.valueOf(CardPaymentActionType.getIdForName(CardPaymentActionType.TR_RETURN)));
            Sentry.configureScope(scope -> {
                scope.setTag("type", String.valueOf(CardPaymentActionType.getIdForName(CardPaymentActionType.TR_RETURN)));
            });
        } else {
            i.putExtra("type", String.valueOf(CardPaymentActionType.getIdForName(CardPaymentActionType.TR_PURCHASE)));
            Sentry.configureScope(scope -> {
                scope.setTag("type", String.valueOf(CardPaymentActionType.getIdForName(CardPaymentActionType.TR_PURCHASE)));
            });
        }

        return i;
    }

    @Override
    public PaymentResponse parseResponse(Intent intent) {
        // A null intent, for example when the payment app returns no data, gives a null response
        // rather than an empty one.
        if(intent == null) {
            return null;
        }

        PaymentResponse response = new PaymentResponse();
        // Each field is copied straight from a String extra. An absent extra becomes null, which
        // overwrites the "" defaults for authorization code and card brand. The amounts stay in
        // whatever string form the app returns.
        response
            .setResult(intent.getStringExtra("result"))
            .setAuthorizationCode(intent.getStringExtra("authorizationCode"))
            .setCardBrandName(intent.getStringExtra("cardBrandName"))
            .setMaskedCardNumber(intent.getStringExtra("maskedCardNumber"))
            .setTipAmount(intent.getStringExtra("tipAmount"))
            .setTransactionAmount(intent.getStringExtra("transactionAmount"))
            .setTransactionAmountInTerminalCurrency(intent.getStringExtra("transactionAmountInTerminalCurrency"))
            .setErrorMessage(intent.getStringExtra("errorMessage"));

        return response;
    }

}
