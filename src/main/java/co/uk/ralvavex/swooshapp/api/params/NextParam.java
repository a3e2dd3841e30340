package co.uk.ralvavex.swooshapp.api.params;

/**
 * A single named param the server asked to send with the next call, as stored in the
 * nextParamName and nextParamValue options. Both are empty strings when none is stored.
 */
public class NextParam {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
