/*
 * Carries pluId, shift, pluDescription and price on top of the base device id and elevate code, as
 * plain properties with no validation.
 */
package co.uk.ralvavex.swooshapp.api.params;

public class PluParams extends BaseParams {
    private long pluId;
    private int shift;
    private String pluDescription;
    /**
     * Stored as a double, so a price such as 0.1 is held only approximately.
     */
    private double price;

    public long getPluId() {
        return pluId;
    }

    public void setPluId(long pluId) {
        this.pluId = pluId;
    }

    public int getShift() {
        return shift;
    }

    public void setShift(int shift) {
        this.shift = shift;
    }

    public String getPluDescription() {
        return pluDescription;
    }

    public void setPluDescription(String pluDescription) {
        this.pluDescription = pluDescription;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
