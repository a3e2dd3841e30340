/*
 * Holds tillId, registerCode and lastDeRegisterTime; unlike the other parameter classes here it
 * does not extend BaseParams, so it has no device id or elevate code.
 */
package co.uk.ralvavex.swooshapp.api.params;

public class SystemRegisterParams {
    private int tillId;
    private String registerCode;
    /**
     * Kept as a String, so its format is whatever the caller sets; nothing is parsed here.
     */
    private String lastDeRegisterTime;

    public int getTillId() {
        return tillId;
    }

    public void setTillId(int tillId) {
        this.tillId = tillId;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    public String getLastDeRegisterTime() {
        return lastDeRegisterTime;
    }

    public void setLastDeRegisterTime(String lastDeRegisterTime) {
        this.lastDeRegisterTime = lastDeRegisterTime;
    }
}
