/*
 * Adds refundMode, a boxed Boolean that can be null besides true or false.
 */
package co.uk.ralvavex.swooshapp.api.params;

public class RefundParams extends BaseParams {
    private Boolean refundMode;

    public Boolean getRefundMode() {
        return refundMode;
    }

    public void setRefundMode(Boolean refundMode) {
        this.refundMode = refundMode;
    }
}
