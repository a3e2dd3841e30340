package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An account a total can be posted to. Accounts sort by name, ignoring case, then by reference,
 * so the accounts list reads alphabetically.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Account implements Comparable<Account> {

    private int accountId;
    private String name;
    private String ref;

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    /**
     * A null name or reference sorts as an empty one, so it comes first.
     */
    @Override
    public int compareTo(Account other) {
        String mine = (name == null) ? "" : name;
        String theirs = (other.name == null) ? "" : other.name;
        int byName = mine.compareToIgnoreCase(theirs);
        if (byName != 0) {
            return byName;
        }
        return ((ref == null) ? "" : ref).compareToIgnoreCase((other.ref == null) ? "" : other.ref);
    }
}
