package co.uk.ralvavex.swooshapp.model;

/**
 * Names of the card terminal actions and the ids the terminal app is sent for them in the "type"
 * extra.
 */
public class CardPaymentActionType {

    public static final String TR_PURCHASE = "TR_PURCHASE";
    public static final String TR_RETURN = "TR_RETURN";

    private static final int PURCHASE_ID = 1;
    private static final int RETURN_ID = 2;

    /**
     * Returns 1 for TR_PURCHASE and 2 for TR_RETURN. Any other name, null included, gives -1.
     */
    public static int getIdForName(String name) {
        if (TR_PURCHASE.equals(name)) {
            return PURCHASE_ID;
        }
        if (TR_RETURN.equals(name)) {
            return RETURN_ID;
        }
        return -1;
    }
}
