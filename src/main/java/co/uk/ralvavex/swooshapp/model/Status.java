/*
 * A data holder for a till's settings, filled from JSON by the codehaus Jackson mapper through its
 * no-argument construction and setters. It also holds a nested UpdateFlags object. No method here
 * reads or checks another field, so each value is exactly what the JSON or a caller last set.
 */
package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Extra keys in the incoming JSON are skipped instead of failing the whole mapping, so a server
 * that adds fields does not break this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Status {

    /**
     * Mapped from its own nested JSON object and stays null when the key is absent, since no
     * constructor sets it.
     */
    private Server server;
    private int tillId;
    private boolean leftHanded;
    private boolean autoReceipt;
    private int priceLevel;
    /**
     * Nothing here ties minSrvCode to maxSrvCode, so any pair the JSON holds is kept, even one
     * where the minimum is larger.
     */
    private int minSrvCode;
    private int maxSrvCode;
    /**
     * An int that stays 0 when the JSON omits it, like the other primitive fields.
     */
    private int changeTimeout;
    private String version;
    /**
     * Null until the JSON carries an updateFlags object or setUpdateFlags is called, so callers
     * must check before reading the flags.
     */
    private UpdateFlags updateFlags;

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public int getTillId() {
        return tillId;
    }

    public void setTillId(int tillId) {
        this.tillId = tillId;
    }

    /**
     * Jackson treats an is-prefixed boolean getter as the property named without the prefix, so
     * this pairs with setLeftHanded under the key leftHanded.
     */
    public boolean isLeftHanded() {
        return leftHanded;
    }

    public void setLeftHanded(boolean leftHanded) {
        this.leftHanded = leftHanded;
    }

    public boolean isAutoReceipt() {
        return autoReceipt;
    }

    public void setAutoReceipt(boolean autoReceipt) {
        this.autoReceipt = autoReceipt;
    }

    public int getPriceLevel() {
        return priceLevel;
    }

    public void setPriceLevel(int priceLevel) {
        this.priceLevel = priceLevel;
    }

    public int getMinSrvCode() {
        return minSrvCode;
    }

    public void setMinSrvCode(int minSrvCode) {
        this.minSrvCode = minSrvCode;
    }

    public int getMaxSrvCode() {
        return maxSrvCode;
    }

    public void setMaxSrvCode(int maxSrvCode) {
        this.maxSrvCode = maxSrvCode;
    }

    public int getChangeTimeout() {
        return changeTimeout;
    }

    public void setChangeTimeout(int changeTimeout) {
        this.changeTimeout = changeTimeout;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public UpdateFlags getUpdateFlags() {
        return updateFlags;
    }

    public void setUpdateFlags(UpdateFlags updateFlags) {
        this.updateFlags = updateFlags;
    }

    /**
     * Declared static so Jackson can build it on its own with the implicit no-argument
     * constructor, without an enclosing Status instance.
     */
    public static class UpdateFlags {

        private boolean keyboards;
        private boolean keyboardTabs;
        private boolean keyboardLists;
        private boolean printers;
        private boolean products;
        private boolean settings;
        /**
         * The only non-boolean flag; it defaults to 0 when absent, so 0 cannot be told apart from
         * a missing value.
         */
        private int lastChangeId;

        public boolean isKeyboards() {
            return keyboards;
        }

        public void setKeyboards(boolean keyboards) {
            this.keyboards = keyboards;
        }

        public boolean isKeyboardTabs() {
            return keyboardTabs;
        }

        public void setKeyboardTabs(boolean keyboardTabs) {
            this.keyboardTabs = keyboardTabs;
        }

        public boolean isKeyboardLists() {
            return keyboardLists;
        }

        public void setKeyboardLists(boolean keyboardLists) {
            this.keyboardLists = keyboardLists;
        }

        public boolean isPrinters() {
            return printers;
        }

        public void setPrinters(boolean printers) {
            this.printers = printers;
        }

        public boolean isProducts() {
            return products;
        }

        public void setProducts(boolean products) {
            this.products = products;
        }

        public boolean isSettings() {
            return settings;
        }

        public void setSettings(boolean settings) {
            this.settings = settings;
        }

        public int getLastChangeId() {
            return lastChangeId;
        }

        public void setLastChangeId(int lastChangeId) {
            this.lastChangeId = lastChangeId;
        }
    }
}
