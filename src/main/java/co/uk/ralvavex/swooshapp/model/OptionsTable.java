package co.uk.ralvavex.swooshapp.model;

/**
 * One row of the options table: a key with its text value and a type ("permanent", "system" or
 * "session") that decides when the row is cleared.
 */
public class OptionsTable {

    private int id;
    private String key;
    private String value;
    private String type;

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }
}
