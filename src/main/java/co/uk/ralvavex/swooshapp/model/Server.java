package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The logged-in server (waiter). It is also stored as JSON under the "server_details" option and
 * read back from there, so every field has a getter and a setter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Server {

    private String name;
    /**
     * Bit mask of access levels. A key with aType 2 is allowed only when its aLevel shares a bit
     * with this value.
     */
    private int level;
    private boolean training;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isTraining() {
        return training;
    }

    public void setTraining(boolean training) {
        this.training = training;
    }
}
