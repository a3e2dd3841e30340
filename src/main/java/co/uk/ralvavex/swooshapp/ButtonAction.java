/*
 * Handles a press on one configured till key and turns it into the matching action for the screen
 * that hosts it. A click passes through gates in a fixed order: a global disable flag, keys that
 * carry a custom endpoint, keys needing a higher user level, and a busy check for keys that open a
 * new window. Only then does it dispatch on the key's function code. Most branches either store a
 * server request and have RequestJanitor run it, show a dialog, or start another activity with a
 * request code. Others call into the till-roll, selling-keys or function-keys fragments found by
 * tag. State shared with other code lives in the MyApplication disable flag and in SQLiteDAO
 * options such as "plushift_id", "auto_receipt" and "last_pressed_key".
 */
package co.uk.ralvavex.swooshapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import co.uk.ralvavex.swooshapp.api.KeyStatesRequest;
import co.uk.ralvavex.swooshapp.api.NextActionRequest;
import co.uk.ralvavex.swooshapp.api.NextActionRequestListener;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.api.TillRollStatusRequest;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.dialogs.DialogCoversNumber;
import co.uk.ralvavex.swooshapp.dialogs.DialogElevateUser;
import co.uk.ralvavex.swooshapp.dialogs.DialogFreeMessage;
import co.uk.ralvavex.swooshapp.dialogs.DialogItemQuantity;
import co.uk.ralvavex.swooshapp.dialogs.DialogRemoveBooking;
import co.uk.ralvavex.swooshapp.dialogs.DialogTableNumber;
import co.uk.ralvavex.swooshapp.model.ApiCall;
import co.uk.ralvavex.swooshapp.model.Key;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;
import org.parceler.Parcels;

public class ButtonAction implements View.OnClickListener {

    /**
     * Host screen; every branch reads fragments, services and the app object through it. Payment
     * branches cast it to PaymentActivity.
     */
    private InsideBaseActivity activity;
    /**
     * Key whose endpoint, access type and level, function code, value, label and data decide what
     * a click does.
     */
    private Key button;

    // Function codes of keys that open a new window
    private Set<Integer> newWindowActions = new HashSet<Integer>(Arrays.asList(Key.Code.PAYSCREEN,
            Key.Code.TABNO, Key.Code.ITEM_XFER,
            Key.Code.ATTACH_BOOKING, Key.Code.CHARGE_TO_EVENT,
            Key.Code.CHARGE_TO_ROOM, Key.Code.POST_TO_ACCOUNT,
            Key.Code.CHANGE_PRIORITY_GROUP));

    /**
     * One listener is built per key, so the key's settings are fixed for the life of this
     * listener.
     */
    public ButtonAction(Key button, InsideBaseActivity activity) {
        this.button = button;
        this.activity = activity;
    }

    /**
     * Checks run in sequence, and each one that fires returns early. When two function-code
     * branches would both apply, only the first in the chain runs.
     */
    @Override
    public void onClick(View view) {

        // App-wide switch that drops every key press while set. The PLUSALE branch below sets it;
        // nothing in this class clears it.
        if (((MyApplication) activity.getApplication()).disableButtonPress) {
            return;
        }

        HashMap<String, Object> parameters = new HashMap<>();
        if (!TextUtils.isEmpty(button.getEndpoint())) {

            // A "/pay/" endpoint is handled locally as a payment method. The cast means such keys
            // only work while the host is a PaymentActivity.
            if (button.getEndpoint().startsWith("/pay/")) {
                PaymentActivity paymentActivity = ((PaymentActivity) activity);
                paymentActivity.addCustomPaymentMethod(button.getEndpoint());
            } else {
                // Any other endpoint is passed through unchanged as the "customEndpoint" parameter
                // of a "custom_endpoint" action.
                parameters.put("customEndpoint", button.getEndpoint());
                NextActionRequest request = new NextActionRequest(activity.getApplicationContext(),
                        parameters, "custom_endpoint");
                // executeRequest is given no request object, so the call stored on the line above
                // is what connects this request to the janitor. That is why storing always comes
                // before executing throughout this method.
                request.storeApiCall();
                RequestJanitor.getInstance().executeRequest(activity);
            }

            // A key with an endpoint never reaches the function-code dispatch, even if it also
            // carries a function code.
            return;
        }

        // Only keys with aType 2 are gated. They pass when aLevel shares at least one bit with the
        // server's level. Example: aLevel 4 (100) against level 3 (011) gives 0, so the dialog is
        // shown; against level 6 (110) it gives 4, so the press goes through.
        if (button.getaType() == 2 &&
                (button.getaLevel() & activity.getServer().getLevel()) == 0) {
            //Need to show my elevation dialog

            DialogElevateUser dialog = new DialogElevateUser();
            dialog.title = "Authentication required";
            dialog.hideInput = true;
            // The dialog is shown before the key is saved, so it still appears even if serialising
            // the key fails below.
            dialog.show(activity.getSupportFragmentManager(), "DialogElevateUser");

            //Store button that has been pressed
            try {
                // The key is written as JSON with Jackson under the "last_pressed_key" option in
                // "session" scope. A write failure is only printed, and the press still ends here.
                ObjectMapper mapper = new ObjectMapper();
                String jsonInString = mapper.writeValueAsString(button);

                SQLiteDAO db = new SQLiteDAO(activity);
                db.addOption("last_pressed_key", jsonInString, "session");
                db.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return;
        }

        //If this activity is spawning a new window, check if multiple
        //async requests are issued - if so - ignore.
        if (newWindowActions.contains(button.getFunc())) {
            // Window-opening keys are dropped while the janitor reports pending requests. A single
            // press therefore cannot open a screen over a request that is still running.
            if (RequestJanitor.getInstance().arePendingRequests(activity.getApplicationContext())) {
                return;
            }
        }

        // Dispatch on the key's function code
        if (button.getFunc() == Key.Code.LOGOFF) {
            // Log-off goes straight to the SpiceManager with a NextActionRequestListener,
            // bypassing storeApiCall and the janitor that every other server action here uses.
            NextActionRequest request = new NextActionRequest(activity.getApplicationContext(), "logoff");
            activity.getSpiceManager().execute(request, new NextActionRequestListener(activity));
        } else if (button.getFunc() == Key.Code.ALLVOID) {

            FragmentTillRoll fragment = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");

            // Void-all is only offered while the till-roll fragment is attached.
            if (fragment == null)
                return;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The request is created only in the OK handler, so cancelling leaves the till roll
            // untouched.
            builder.setMessage("Void all items?")
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            NextActionRequest request = new NextActionRequest(activity.getApplicationContext(), "void_all");
                            request.storeApiCall();
                            RequestJanitor.getInstance().executeRequest(activity);
                        }
                    })
                    .setTitle("Please notice");

            // Create the AlertDialog object and show it
            builder.create().show();
        } else if (button.getFunc() == Key.Code.VOID) {

            // Void is ignored while any SpiceManager request is outstanding, so a quick second
            // press cannot send a second void before the first one returns.
            if (activity.getSpiceManager().getPendingRequestCount() > 0)
                return;

            FragmentTillRoll fragment = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");
            // Either a missing fragment or no selected line leads to the same alert.
            if (fragment == null || fragment.getSelectedLine() == null) {
                MyHelper.displayAlert(activity,
                        activity.getResources().getString(R.string.error_selected_line));
            } else {
                // Voids one unit of the selected line per press.
                parameters.put("itemId", fragment.getSelectedLine().getItemId());
                parameters.put("qty", 1);
                TillRollStatusRequest tillRollStatusRequest = new TillRollStatusRequest(parameters,
                        "void", activity.getApplicationContext());
                tillRollStatusRequest.storeApiCall();
                RequestJanitor.getInstance().executeRequest(activity);
            }

        } else if (button.getFunc() == Key.Code.FREEMSG) {

            // The free-message dialog is tied to the selected line through its item id.
            FragmentTillRoll fragment = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");
            if (fragment.getSelectedLine() == null) {
                MyHelper.displayAlert(activity,
                        activity.getResources().getString(R.string.error_selected_line));
            } else {
                FragmentManager fm = activity.getSupportFragmentManager();
                DialogFreeMessage dialog = new DialogFreeMessage();
                dialog.selectedLineId = fragment.getSelectedLine().getItemId();
                dialog.show(fm, "DialogFreeMessage");
            }

        } else if (button.getFunc() == Key.Code.PLUSALE) {

            FragmentSellingKeys sellingKeys = (FragmentSellingKeys) activity.
                    getSupportFragmentManager().findFragmentByTag("fragmentSellingKeys");
            // On the product-by-PLU-class sub keyboard, a PLU press sets the global disable flag,
            // blocking further key presses from the line check at the top of onClick.
            if ("productByPluClass".equals(sellingKeys.getSubKeyboardType()))
                ((MyApplication) activity.getApplication()).disableButtonPress = true;

            SQLiteDAO db = new SQLiteDAO(activity);

            FragmentTillRoll fragmentTillRoll = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");
            // The spinner is turned on before the request is queued.
            fragmentTillRoll.enableLoadingProgressBar();

            // The key's value is sent as the PLU id and its label as the description.
            parameters.put("pluId", button.getValue());
            parameters.put("pluDescription", button.getLabel());

            int plushiftId = 0;
            try {
                // A missing or non-numeric option makes parseInt throw, which leaves plushiftId at
                // 0, meaning no shift.
                plushiftId = Integer.parseInt(db.getOption("plushift_id"));
            } catch (NumberFormatException e) {
            }

            // A pending shift is attached to this sale and then removed from storage, so it
            // applies to one PLU only. Example: after a PLUSHIFT key with value 3, the next PLU
            // sends shift 3, and the PLU after that sends none.
            if (plushiftId != 0) {
                parameters.put("shift", plushiftId);
                db.deleteOption("plushift_id");
            }

            db.close();

            TillRollStatusRequest tillRollStatusRequest = new TillRollStatusRequest(parameters, "plu",
                    activity.getApplicationContext());
            tillRollStatusRequest.storeApiCall();
            RequestJanitor.getInstance().executeRequest(activity);

        } else if (button.getFunc() == Key.Code.QTY) {

            // Quantity must be changed on an existing line; without a selection only an alert is
            // shown.
            FragmentTillRoll fragment = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");
            if (fragment.getSelectedLine() == null) {
                MyHelper.displayAlert(activity,
                        activity.getResources().getString(R.string.error_selected_line));
            } else {
                FragmentManager fm = activity.getSupportFragmentManager();
                DialogItemQuantity dialog = new DialogItemQuantity();
                dialog.title = "Enter Quantity";
                // The dialog opens pre-filled with the line's current quantity and remembers the
                // line's item id.
                dialog.defaultNumber = fragment.getSelectedLine().getQty();
                dialog.selectedLineId = fragment.getSelectedLine().getItemId();
                dialog.show(fm, "ItemQuantityActivity");
            }

        } else if (button.getFunc() == Key.Code.PLUSHIFT) {

            SQLiteDAO db = new SQLiteDAO(activity);

            int plushiftId = 0;
            try {
                plushiftId = Integer.parseInt(db.getOption("plushift_id"));
            } catch (NumberFormatException e) {
            }

            // Toggles the stored shift. With none stored, value 3 is stored. With 3 stored,
            // pressing 3 clears it. With 3 stored, pressing 5 replaces it with 5.
            if (plushiftId == 0) {
                db.addOption("plushift_id", String.valueOf(button.getValue()), "session");
            } else {
                db.deleteOption("plushift_id");
                if (button.getValue() != plushiftId)
                    db.addOption("plushift_id", String.valueOf(button.getValue()), "session");
            }

            db.close();

            // The key's function code and value are sent as "func" and "recordId" in a key-states
            // request after the local toggle.
            parameters.put("func", button.getFunc());
            parameters.put("recordId", button.getValue());
            KeyStatesRequest keyStateRequest = new KeyStatesRequest(activity.getApplicationContext(), parameters);
            keyStateRequest.storeApiCall();

            RequestJanitor.getInstance().executeRequest(activity);

        } else if (button.getFunc() == Key.Code.PAYSCREEN) {

            FragmentTillRoll fragmentTillRoll = ((FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll"));

            Intent intent = new Intent(activity, PaymentActivity.class);
            // The refund flag is passed on its own as well as inside the till roll, which is
            // wrapped with Parceler to cross the intent. Request code 5.
            intent.putExtra("refundMode", fragmentTillRoll.getTillRoll().isRefundMode());
            intent.putExtra("currentTillRoll", Parcels.wrap(fragmentTillRoll.getTillRoll()));
            activity.startActivityForResult(intent, 5);
            activity.overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);

        } else if (button.getFunc() == Key.Code.TABNO) {

            Intent intent;
            FragmentTillRoll fragmentTillRoll = ((FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll"));

            // A non-zero tab number opens setup for the current tab with its till roll. Zero opens
            // the list of tabs. Both use request code 10.
            if (fragmentTillRoll.getTillRoll().getTabNo() != 0) {
                intent = new Intent(activity, TabSetupActivity.class);
                intent.putExtra("currentTillRoll", Parcels.wrap(fragmentTillRoll.getTillRoll()));

            } else {
                intent = new Intent(activity, TabsActivity.class);
            }

            activity.startActivityForResult(intent, 10);
            activity.overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);

        } else if (button.getFunc() == Key.Code.ITEM_XFER) {

            FragmentTillRoll fragmentTillRoll = ((FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll"));

            // Item transfer needs the till roll to be on a tab; tab number 0 only shows an alert.
            if (fragmentTillRoll.getTillRoll().getTabNo() == 0) {
                MyHelper.displayAlert(activity,
                        activity.getResources().getString(R.string.error_no_tab));
            } else {
                Intent intent = new Intent(activity, ItemTransferActivity.class);
                FragmentTillRoll fragmentTillRollTransIt = ((FragmentTillRoll) activity.
                        getSupportFragmentManager().findFragmentByTag("fragmentTillRoll"));
                intent.putExtra("currentTillRoll", Parcels.wrap(fragmentTillRollTransIt.getTillRoll()));
                // The payment screen receives the current till roll; its result comes back with
                // request code 20.
                activity.startActivityForResult(intent, 20);
                activity.overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);
            }

        } else if (button.getFunc() == Key.Code.STORETAB) {

            NextActionRequest request = new NextActionRequest(activity.getApplicationContext(), "storetab");
            request.storeApiCall();
            RequestJanitor.getInstance().executeRequest(activity);

        } else if (button.getFunc() == Key.Code.TBLNO) {

            FragmentTillRoll fragmentTillRoll = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");

            // Example: a table number of "+7" passes the pattern and pre-fills 7.
            int defaultNumber = 0;
            // An empty table number, or one that is not a number (such as "12A"), leaves the
            // default at 0.
            if (fragmentTillRoll != null && !TextUtils.isEmpty(fragmentTillRoll.getTillRoll().getTableNo())
                    && fragmentTillRoll.getTillRoll().getTableNo().matches("[-+]?\\d+"))
                defaultNumber = Integer.parseInt(fragmentTillRoll.getTillRoll().getTableNo());

            FragmentManager fm = activity.getSupportFragmentManager();
            DialogTableNumber dialog = new DialogTableNumber();
            dialog.title = "Enter Table Number";
            dialog.defaultNumber = defaultNumber;
            dialog.show(fm, "DialogTableNumber");

        } else if (button.getFunc() == Key.Code.COVERS) {

            FragmentTillRoll fragmentTillRoll = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");

            int defaultNumber = 0;
            // Zero or negative covers, or a missing fragment, leave the dialog's default at 0.
            if (fragmentTillRoll != null && fragmentTillRoll.getTillRoll().getCovers() > 0)
                defaultNumber = fragmentTillRoll.getTillRoll().getCovers();

            FragmentManager fm = activity.getSupportFragmentManager();
            DialogCoversNumber dialog = new DialogCoversNumber();
            dialog.title = "Enter Number of Covers";
            dialog.defaultNumber = defaultNumber;
            dialog.show(fm, "DialogCoversNumber");

        } else if (button.getFunc() == Key.Code.SHOW_KB) {

            FragmentSellingKeys fragment = (FragmentSellingKeys) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentSellingKeys");
            // The key's value picks which selling keyboard the fragment shows.
            fragment.displayKeyboard(button.getValue());

        } else if (button.getFunc() == Key.Code.LOOKUP_GROUP) {

            FragmentSellingKeys fragment = (FragmentSellingKeys) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentSellingKeys");
            // Group and sub-group keys pass the whole key to the fragment, not just its value.
            fragment.displayProductGroupItems(button);

        } else if (button.getFunc() == Key.Code.SUB_GROUP) {

            FragmentSellingKeys fragment = (FragmentSellingKeys) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentSellingKeys");
            fragment.displayProductSubGroupItems(button);

        } else if (button.getFunc() == Key.Code.CANCEL) {

            SQLiteDAO sqLiteDAO = new SQLiteDAO(activity.getApplicationContext());
            // Null when no call is stored; in that case only the cancel request is sent.
            ApiCall previousApiCall = sqLiteDAO.getLastApiCall();
            sqLiteDAO.close();

            if (previousApiCall != null) {
                // The last stored call is marked complete through the janitor before the cancel
                // request is stored and run.
                RequestJanitor.getInstance().completeApiCall(activity, previousApiCall.getApiId());
            }

            TillRollStatusRequest tillRollStatusRequest = new TillRollStatusRequest(parameters,
                    "cancel", activity.getApplicationContext());
            tillRollStatusRequest.storeApiCall();
            RequestJanitor.getInstance().executeRequest(activity);

        } else if (button.getFunc() == Key.Code.RCPT_TOGGLE) {

            SQLiteDAO db = new SQLiteDAO(activity.getApplicationContext());
            // A missing option reads as false through Boolean.parseBoolean, so the first toggle
            // turns auto receipt on.
            String receiptOption = db.getOption("auto_receipt");
            db.deleteOption("auto_receipt");
            // The stored flag and the "autoReceipt" parameter are both the negation of the old
            // value. Example: stored "true" becomes "false", and false is sent.
            db.addOption("auto_receipt", String.valueOf(!Boolean.parseBoolean(receiptOption)), "session");
            db.close();

            parameters.put("autoReceipt", !Boolean.parseBoolean(receiptOption));
            NextActionRequest request = new NextActionRequest(activity.getApplicationContext(),
                    parameters, "rcpt_toggle");
            request.storeApiCall();
            RequestJanitor.getInstance().executeRequest(activity);

        } else if (button.getFunc() == Key.Code.FUNC_KB) {

            FragmentFunctionKeys fragment = (FragmentFunctionKeys) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentFunctionKeys");
            // Same as SHOW_KB, but the key's value selects a keyboard in the function-keys
            // fragment.
            fragment.displayKeyboard(button.getValue());

        } else if (button.getFunc() == Key.Code.DISCOUNT) {

            // The key's value is sent as the discount id.
            parameters.put("discountId", button.getValue());
            TillRollStatusRequest tillRollStatusRequest = new TillRollStatusRequest(parameters, "discount",
                    activity.getApplicationContext());
            tillRollStatusRequest.storeApiCall();
            RequestJanitor.getInstance().executeRequest(activity);

        } else if (button.getFunc() == Key.Code.ITEM_COMP) {

            // Uses the same outstanding-request guard as void.
            if (activity.getSpiceManager().getPendingRequestCount() > 0)
                return;

            FragmentTillRoll fragment = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");

            if (fragment.getSelectedLine() == null) {
                MyHelper.displayAlert(activity,
                        activity.getResources().getString(R.string.error_selected_line));
            } else {
                parameters.put("itemId", fragment.getSelectedLine().getItemId());
                // Unlike void, comp sends the line's whole quantity. Example: a line of 3 comps
                // all 3 in one request.
                parameters.put("qty", fragment.getSelectedLine().getQty());
                TillRollStatusRequest tillRollStatusRequest = new TillRollStatusRequest(parameters,
                        "comp_item", activity.getApplicationContext());
                tillRollStatusRequest.storeApiCall();
                RequestJanitor.getInstance().executeRequest(activity);
            }

        }
        //Payment buttons
        else if (button.getFunc() == Key.Code.MEDIA) {

            // The key's value is handed to the payment screen as a payment method id. The cast
            // requires the host to be a PaymentActivity.
            PaymentActivity paymentActivity = ((PaymentActivity) activity);
            paymentActivity.addPaymentMethod(button.getValue());

        } else if (button.getFunc() == Key.Code.ATTACH_BOOKING) {

            FragmentTillRoll fragment = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");

            // Booking id 0 means no booking is attached yet, so bookings are listed with type 1.
            // Otherwise the press offers to remove the attached booking.
            if (fragment.getTillRoll().getBookingId() == 0) {
                Intent intent = new Intent(activity, BookingsActivity.class);
                intent.putExtra("bookingType", 1);
                intent.putExtra("refundMode", fragment.getTillRoll().isRefundMode());
                // Attaching a booking, charging to an event and charging to a room share request
                // code 206. They differ only in the bookingType extra: 1, 3 and 2.
                activity.startActivityForResult(intent, 206);
                activity.overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);
            } else {
                FragmentManager fm = activity.getSupportFragmentManager();
                DialogRemoveBooking dialog = new DialogRemoveBooking();
                dialog.message = "Remove deposit?";
                dialog.bookingId = fragment.getTillRoll().getBookingId();
                dialog.show(fm, "DialogRemoveBooking");

            }

        } else if (button.getFunc() == Key.Code.CHARGE_TO_EVENT) {

            FragmentTillRoll fragment = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");
            // The current till-roll total is passed as "totalPayment" to the screen that takes the
            // charge.
            double remainingTillRoll = fragment.getTillRollTotal();

            Intent intent = new Intent(activity, BookingsActivity.class);
            intent.putExtra("bookingType", 3);
            intent.putExtra("refundMode", fragment.getTillRoll().isRefundMode());
            intent.putExtra("totalPayment", remainingTillRoll);
            activity.startActivityForResult(intent, 206);
            activity.overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);

        } else if (button.getFunc() == Key.Code.CHARGE_TO_ROOM) {

            FragmentTillRoll fragment = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");
            double remainingTillRoll = fragment.getTillRollTotal();

            Intent intent = new Intent(activity, BookingsActivity.class);
            // Room charge: bookingType 2, with the same total and refund flag as the event charge.
            intent.putExtra("bookingType", 2);
            intent.putExtra("refundMode", fragment.getTillRoll().isRefundMode());
            intent.putExtra("totalPayment", remainingTillRoll);
            activity.startActivityForResult(intent, 206);
            activity.overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);

        } else if (button.getFunc() == Key.Code.POST_TO_ACCOUNT) {

            FragmentTillRoll fragment = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");
            double remainingTillRoll = fragment.getTillRollTotal();

            Intent intent = new Intent(activity, AccountsActivity.class);
            intent.putExtra("refundMode", fragment.getTillRoll().isRefundMode());
            intent.putExtra("totalPayment", remainingTillRoll);
            // Accounts use their own request code, 205, and receive the till-roll total as the
            // payment.
            activity.startActivityForResult(intent, 205);
            activity.overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);

        } else if (button.getFunc() == Key.Code.POST_TO_WELCOME) {

            // Sent with an empty parameter map rather than the shared one.
            NextActionRequest request = new NextActionRequest(activity.getApplicationContext(),
                    new HashMap<String, Object>(), "post_to_welcome");
            request.storeApiCall();
            RequestJanitor.getInstance().executeRequest(activity);

        } // Payments END

        else if (button.getFunc() == 6) {

            // Function code 6 sends the key's value as "serviceId" with a "service_charge"
            // request.
            parameters.put("serviceId", button.getValue());
            TillRollStatusRequest tillRollStatusRequest = new TillRollStatusRequest(parameters,
                    "service_charge", activity.getApplicationContext());
            tillRollStatusRequest.storeApiCall();
            RequestJanitor.getInstance().executeRequest(activity);

        } else if (button.getFunc() == Key.Code.SHIFT_PRICELEVEL ||
                button.getFunc() == Key.Code.TEMP_PRICELEVEL ||
                button.getFunc() == Key.Code.PERM_PRICELEVEL) {

            parameters.put("priceLevel", button.getValue());
            // The enclosing condition guarantees one case matches. Shift maps to priceType 2,
            // temporary to 1 and permanent to 0, and the key's value is the price level.
            switch (button.getFunc()) {
                case Key.Code.SHIFT_PRICELEVEL:
                    parameters.put("priceType", 2);
                    break;
                case Key.Code.TEMP_PRICELEVEL:
                    parameters.put("priceType", 1);
                    break;
                case Key.Code.PERM_PRICELEVEL:
                    parameters.put("priceType", 0);
                    break;
            }

            NextActionRequest request = new NextActionRequest(activity.getApplicationContext(),
                    parameters, "pricelevel");
            request.storeApiCall();
            RequestJanitor.getInstance().executeRequest(activity);

        } else if (button.getFunc() == Key.Code.BILLPRINT) {

            // Bill print, manager cancel, sign-on, sign-off and no-sale below all follow the same
            // store-then-execute pattern with no parameters.
            NextActionRequest request = new NextActionRequest(activity.getApplicationContext(), "billprint");
            request.storeApiCall();
            RequestJanitor.getInstance().executeRequest(activity);

        } else if (button.getFunc() == Key.Code.ALL_COMP) {

            // Comps every line; the shared parameter map is still empty here.
            TillRollStatusRequest tillRollStatusRequest = new TillRollStatusRequest(parameters,
                    "all_comp", activity.getApplicationContext());
            tillRollStatusRequest.storeApiCall();
            RequestJanitor.getInstance().executeRequest(activity);

        } else if (button.getFunc() == Key.Code.CANCEL_MGR) {

            NextActionRequest request = new NextActionRequest(activity.getApplicationContext(), "cancel_mgr");
            request.storeApiCall();
            RequestJanitor.getInstance().executeRequest(activity);

        } else if (button.getFunc() == Key.Code.REFUND_MODE) {

            FragmentTillRoll fragment = (FragmentTillRoll) activity.
                    getSupportFragmentManager().findFragmentByTag("fragmentTillRoll");
            // Sends the opposite of the till roll's current refund mode. Example: false sends
            // true.
            parameters.put("refundMode", !fragment.getTillRoll().isRefundMode());
            TillRollStatusRequest tillRollStatusRequest = new TillRollStatusRequest(parameters,
                    "refund_mode", activity.getApplicationContext());
            tillRollStatusRequest.storeApiCall();
            RequestJanitor.getInstance().executeRequest(activity);

        } else if (button.getFunc() == Key.Code.MGR_STEERING) {

            // Opened without a request code, so no result comes back to the host.
            Intent intent = new Intent(activity, PrinterSteeringActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);

        } else if (button.getFunc() == Key.Code.MGR_SIGN_ON) {

            NextActionRequest request = new NextActionRequest(activity.getApplicationContext(), "mgr_sign_on");
            request.storeApiCall();
            RequestJanitor.getInstance().executeRequest(activity);

        } else if (button.getFunc() == Key.Code.MGR_SIGN_OFF) {

            NextActionRequest request = new NextActionRequest(activity.getApplicationContext(), "mgr_sign_off");
            request.storeApiCall();
            RequestJanitor.getInstance().executeRequest(activity);

        } else if (button.getFunc() == Key.Code.CHANGE_PRIORITY_GROUP) {

            FragmentTillRoll fragment = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");

            if (fragment.getSelectedLine() == null) {
                MyHelper.displayAlert(activity,
                        activity.getResources().getString(R.string.error_selected_line));
            } else {
                Intent intent = new Intent(activity, PrintGroupsActivity.class);
                long selectedItemId;
                // A line with a positive parent id resolves to its parent. Example: parentId 42
                // and itemId 57 send 42. Lines with no parent send their own item id. Request code
                // 86.
                if (fragment.getSelectedLine().getParentId() > 0)
                    selectedItemId = fragment.getSelectedLine().getParentId();
                else
                    selectedItemId = fragment.getSelectedLine().getItemId();

                intent.putExtra("selectedItemId", selectedItemId);
                activity.startActivityForResult(intent, 86);
                activity.overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);
            }

        } else if (button.getFunc() == Key.Code.WEB) {

            String webUrl = button.getData();
            // A web key with no data does nothing.
            if (TextUtils.isEmpty(webUrl)) {
                return;
            }

            if (!webUrl.startsWith("http://") && !webUrl.startsWith("https://"))
                webUrl = "http://" + webUrl;

            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", webUrl);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);

        } else if (button.getFunc() == Key.Code.NOSALE) {

            NextActionRequest request = new NextActionRequest(activity.getApplicationContext(), "nosale");
            request.storeApiCall();
            RequestJanitor.getInstance().executeRequest(activity);

        } else if (button.getFunc() == Key.Code.ORDER_DETAIL) {

            FragmentTillRoll fragment = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");

            // With no till roll, only a default error alert is shown.
            if (fragment.getTillRoll() == null) {
                MyHelper.displayAlert(activity,
                        activity.getResources().getString(R.string.error_invalid_default));
            } else {
                Intent intent = new Intent(activity.getApplicationContext(), OrderDetailsActivity.class);
                // Only the order id is passed; the details screen is started without a request
                // code.
                intent.putExtra("orderId", fragment.getTillRoll().getOrderId());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);
            }

        } else if (button.getFunc() == Key.Code.BILL_LIST) {

            // Opens the previous receipts list; like the order details screen, it is started from
            // the application context.
            Intent intent = new Intent(activity.getApplicationContext(), PreviousReceiptsActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);

        }
    }
}
