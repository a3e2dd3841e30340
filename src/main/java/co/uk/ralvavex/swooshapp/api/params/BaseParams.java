/*
 * Holds the device id and elevate code shared by every class that extends it, as plain get/set
 * properties with no checks.
 */
package co.uk.ralvavex.swooshapp.api.params;

public class BaseParams {
    private String deviceId;
    private int elevateCode;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getElevateCode() {
        return elevateCode;
    }

    public void setElevateCode(int elevateCode) {
        this.elevateCode = elevateCode;
    }
}
