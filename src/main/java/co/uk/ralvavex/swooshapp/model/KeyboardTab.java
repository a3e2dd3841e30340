package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A tab above the selling keys, showing label and opening keyboardId. The keyboardTabs table keeps
 * tabId in its id column and order in its tabOrder column.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyboardTab {

    private int tabId;
    private long keyboardId;
    private String label;
    private int order;

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public long getKeyboardId() {
        return keyboardId;
    }

    public void setKeyboardId(long keyboardId) {
        this.keyboardId = keyboardId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
