package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A server setting as a name and a text value, e.g. MPOSSLEEPTIMEOUT with "60000". Numbers and
 * "Y"/"N" flags are all kept as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Setting {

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
