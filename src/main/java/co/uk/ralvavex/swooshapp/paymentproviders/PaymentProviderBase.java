/*
 * Holds the amount and refund flag that both providers read when building their intents. Initial
 * values come from the args map.
 */
package co.uk.ralvavex.swooshapp.paymentproviders;

import java.util.HashMap;

public abstract class PaymentProviderBase {
    private boolean refundMode = false;
    private double amount = 0;

    /**
     * A missing key keeps its default of 0 or false. Non-numeric "amount" text throws
     * NumberFormatException. For "refund", any value other than a case-insensitive "true" means
     * false.
     */
    public PaymentProviderBase(HashMap<String, String> args) {
        if(args.containsKey("amount")) {
            setAmount(Double.parseDouble(args.get("amount")));
        }

        if(args.containsKey("refund")) {
            setRefundMode(Boolean.parseBoolean(args.get("refund")));
        }
    }

    public boolean isRefund() {
        return refundMode;
    }

    public void setRefundMode(boolean refundMode) {
        this.refundMode = refundMode;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
