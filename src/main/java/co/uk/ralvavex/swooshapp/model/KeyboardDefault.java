package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Names the default keyboard for a keyboard type: id is the keyboard id and type the kind it is
 * the default for (type 0 gives the selling tabs' default).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyboardDefault {

    private long id;
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
