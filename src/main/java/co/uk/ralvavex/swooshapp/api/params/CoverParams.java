/*
 * Adds a covers count to the base device id and elevate code.
 */
package co.uk.ralvavex.swooshapp.api.params;

public class CoverParams extends BaseParams {
    private int covers;

    public int getCovers() {
        return covers;
    }

    public void setCovers(int covers) {
        this.covers = covers;
    }
}
