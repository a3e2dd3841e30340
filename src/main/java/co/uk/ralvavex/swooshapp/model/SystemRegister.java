package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply to system/register and system/deregister. deviceId is the id the device sends with every
 * later call; it stays null when the reply has none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemRegister {

    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
