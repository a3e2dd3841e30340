package co.uk.ralvavex.swooshapp.paymentproviders;

import android.content.Intent;

/**
 * Contract for one payment-app adapter: build the launch intent from the amount and refund mode,
 * then parse the returned intent.
 */
public interface PaymentProvider {
    String getCode();
    Intent getIntent();
    PaymentResponse parseResponse(Intent intent);
    void setRefundMode(boolean isRefund);
    boolean isRefund();
    double getAmount();
    void setAmount(double amount);
}
