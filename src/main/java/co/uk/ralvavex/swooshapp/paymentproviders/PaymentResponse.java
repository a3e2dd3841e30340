/*
 * Mutable result of one payment, filled by a provider's parseResponse through chained setters.
 * Each setter returns this. Amounts are kept as strings in the form each provider writes them;
 * Dojo's are pennies.
 */
package co.uk.ralvavex.swooshapp.paymentproviders;

public class PaymentResponse {
    public String result;
    /**
     * These "" defaults apply only until a setter runs. The Evo provider passes getStringExtra
     * results, which can replace them with null.
     */
    public String authorizationCode = "";
    public String cardBrandName = "";
    public String maskedCardNumber = null;
    public String tipAmount = null;
    public String transactionAmount = null;
    public String transactionAmountInTerminalCurrency = null;
    public String errorMessage;

    /**
     * Success means the result is "0" or "AUTHORISED". Because equals is called on the literals, a
     * null result is simply not successful, and anything else, such as "DECLINED", is a failure.
     */
    public boolean isSuccessful() {
        return "0".equals(result) || "AUTHORISED".equals(result);
    }

    public String getResult() {
        return result;
    }

    public PaymentResponse setResult(String result) {
        this.result = result;
        return this;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public PaymentResponse setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
        return this;
    }

    public String getCardBrandName() {
        return cardBrandName;
    }

    public PaymentResponse setCardBrandName(String cardBrandName) {
        this.cardBrandName = cardBrandName;
        return this;
    }

    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    public PaymentResponse setMaskedCardNumber(String maskedCardNumber) {
        this.maskedCardNumber = maskedCardNumber;
        return this;
    }

    public String getTipAmount() {
        return tipAmount;
    }

    public PaymentResponse setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
        return this;
    }

    public String getTransactionAmount() {
        return transactionAmount;
    }

    public PaymentResponse setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
        return this;
    }

    public String getTransactionAmountInTerminalCurrency() {
        return transactionAmountInTerminalCurrency;
    }

    public PaymentResponse setTransactionAmountInTerminalCurrency(String transactionAmountInTerminalCurrency) {
        this.transactionAmountInTerminalCurrency = transactionAmountInTerminalCurrency;
        return this;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public PaymentResponse setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }
}
