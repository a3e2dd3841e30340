/*
 * Adds a media id and a value to the base parameters; value is a double, so it carries
 * floating-point rounding.
 */
package co.uk.ralvavex.swooshapp.api.params;

public class MediaParams extends BaseParams {
    private long mediaId;
    private double value;

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
