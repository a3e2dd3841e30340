/*
 * Queues server requests in a local table of API calls and runs them one at a time. executeRequest
 * claims the next stored call by marking it in_progress and passes it to runRequest, which picks a
 * request type and listener from the call's stored request class name and starts it on the
 * activity's spice manager. When a listener finishes, completeApiCall marks the record completed,
 * tells the complete listeners and tries the next call, so the queue moves on only through that
 * callback. getInstance hands out one shared object, which holds the listener lists and the set of
 * new-window key codes.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.GridLayout;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.BaseActivity;
import co.uk.ralvavex.swooshapp.FragmentFunctionKeys;
import co.uk.ralvavex.swooshapp.InsideBaseActivity;
import co.uk.ralvavex.swooshapp.LoginActivity;
import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.R;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.ApiCall;
import co.uk.ralvavex.swooshapp.model.Key;
import co.uk.ralvavex.swooshapp.model.KeyState;
import co.uk.ralvavex.swooshapp.ui.TillButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

public class RequestJanitor {

    /**
     * Listeners are only added, never removed, and are notified in the order they were added;
     * since the instance is shared, a registration stays for as long as that instance lives.
     */
    private final ArrayList<ApiCallCompleteListener> apiCallCompleteListeners = new ArrayList<>();
    private final ArrayList<ApiCallSuccessListener> apiCallSuccessListeners = new ArrayList<>();
    private static RequestJanitor INSTANCE;
    /**
     * Function codes of keys that open another screen; disableKeys changes the state only of till
     * buttons whose key function is in this set.
     */
    private final Set<Integer> newWindowActions = new HashSet<>(Arrays.asList(Key.Code.PAYSCREEN,
            Key.Code.TABNO, Key.Code.ITEM_XFER, Key.Code.ATTACH_BOOKING, Key.Code.CHARGE_TO_EVENT,
            Key.Code.CHARGE_TO_ROOM, Key.Code.POST_TO_ACCOUNT, Key.Code.CHANGE_PRIORITY_GROUP));

    /**
     * Used so that only one instance of this object is created and yet multiple Threads can use it.
     */
    public static synchronized RequestJanitor getInstance() {
        // The method is synchronized on the class, so two threads calling it for the first time
        // together still end up with a single instance.
        if (INSTANCE == null) {
            INSTANCE = new RequestJanitor();
        }

        return INSTANCE;
    }

    /**
     * Returns this so registrations can be chained, e.g.
     * getInstance().addCompleteListener(a).addSuccessListener(b).
     */
    public RequestJanitor addCompleteListener(ApiCallCompleteListener listener) {
        apiCallCompleteListeners.add(listener);
        return this;
    }

    public RequestJanitor addSuccessListener(ApiCallSuccessListener listener) {
        apiCallSuccessListeners.add(listener);
        return this;
    }

    /**
     * Called from completeApiCall after the record is saved as completed, so a listener that reads
     * the database sees the new status.
     */
    protected void notifyCompleteListeners(int apiCallId) {
        for (ApiCallCompleteListener listener : apiCallCompleteListeners) {
            listener.onApiCallComplete(apiCallId);
        }
    }

    /**
     * Only called from apiCallSuccess; unlike completion, success neither changes the stored
     * status nor starts another call.
     */
    protected void notifySuccessListeners(int apiCallId) {
        for (ApiCallSuccessListener listener : apiCallSuccessListeners) {
            listener.onApiCallSuccess(apiCallId);
        }
    }

    /** This executes the next request. It should be called when the current request was complete.
     *
     * @param activity - the activity used to run the request and receive its result
     */
    public ApiCall executeRequest(AppCompatActivity activity) {

        // With no network the queue is left untouched, so the call stays waiting and a later call
        // to this method picks it up.
        if (!MyHelper.checkNetworkAvailability(activity)) {
            return null;
        }

        SQLiteDAO sqLiteDAO = new SQLiteDAO(activity.getApplicationContext());

        // Only one call may be in flight: if any record is already in_progress, nothing starts and
        // null is returned.
        if (sqLiteDAO.checkApiCallInProgress()) {
            sqLiteDAO.close();
            return null;
        }

        // Null means nothing is waiting; which record comes next is decided by the DAO.
        ApiCall nextCall = sqLiteDAO.getNextApiCall();

        if (nextCall == null) {
            sqLiteDAO.close();
            return null;
        }

        // The status is written before the request starts, so a second call to this method, e.g.
        // from another completion, meets the in-progress check above and returns null.
        sqLiteDAO.updateApiCallStatus(nextCall.getApiId(), "in_progress");
        sqLiteDAO.close();

        // This only queues the request on the spice manager; the result arrives later in the
        // listener, which calls completeApiCall with the id to move the queue on.
        runRequest(activity, nextCall);

        // Returns the call that was started, or null when the network, the in-progress check or an
        // empty queue stopped it.
        return nextCall;
    }

    /**
     * True only while some call is marked in_progress; calls still waiting to start do not count.
     */
    public boolean arePendingRequests(Context context) {
        SQLiteDAO sqLiteDAO = new SQLiteDAO(context);

        boolean apiCallStatus = sqLiteDAO.checkApiCallInProgress();
        sqLiteDAO.close();

        //an api call is in progress we want to wait until the current call is complete
        return apiCallStatus;
    }

    /**
     * Marks the relevant api_call as 'complete' and then executes the next available request
     * @param apiCallId
     */
    public void completeApiCall(AppCompatActivity activity, int apiCallId) {
        // The record is marked completed before the listeners run and before executeRequest, so
        // the in-progress check there no longer blocks and the next call can start.
        SQLiteDAO sqLiteDAO = new SQLiteDAO(activity.getApplicationContext());

        sqLiteDAO.updateApiCallStatus(apiCallId, "completed");
        sqLiteDAO.close();

        notifyCompleteListeners(apiCallId);

        // Chains the queue: each completion starts at most one further call.
        executeRequest(activity);
    }

    /**
     * Only notifies listeners; the in_progress record keeps blocking the queue until
     * completeApiCall is called for it.
     */
    public void apiCallSuccess(AppCompatActivity activity, int apiCallId) {
        notifySuccessListeners(apiCallId);
    }

    /**
     * Marks the record returned by getLastApiCall as completed, if there is one, then tries to
     * start the next call, for cases where the caller has no call id.
     */
    public void completeLastApiCall(AppCompatActivity activity) {
        SQLiteDAO sqLiteDAO = new SQLiteDAO(activity.getApplicationContext());
        ApiCall apiCall = sqLiteDAO.getLastApiCall();

        if (apiCall != null) {
            sqLiteDAO.updateApiCallStatus(apiCall.getApiId(), "completed");
        }
        sqLiteDAO.close();

        executeRequest(activity);
    }

    /**
     * A single name/value pair becomes a one-entry map; an empty or null name gives an empty map,
     * so the stored call is rerun with its parameters unchanged.
     */
    public void recallLastApiRequest(AppCompatActivity activity, String newParamName, String newParamValue) {
        HashMap<String, Object> params = new HashMap<>();

        if (!TextUtils.isEmpty(newParamName)) {
            params.put(newParamName, newParamValue);
        }

        recallLastApiRequest(activity, params);
    }

    /**
     * Reruns the call returned by getLastApiCall without changing its status, first merging any
     * new parameters into the stored ones.
     */
    public void recallLastApiRequest(AppCompatActivity activity, HashMap<String, Object> newParams) {
        SQLiteDAO sqLiteDAO = new SQLiteDAO(activity.getApplicationContext());
        ApiCall apiCall = sqLiteDAO.getLastApiCall();

        //we should never really get here!
        if (apiCall == null) {
            sqLiteDAO.close();
            return;
        }

        //now update the 'api_call' record with the new 'parameters'
        if (newParams != null && newParams.isEmpty() == false) {
            // putAll overwrites keys that already exist, e.g. stored {tab: 5} merged with {tab: 7,
            // seat: 2} becomes {tab: 7, seat: 2}.
            apiCall.getApiParams().putAll(newParams);

            // The merged map is saved back as JSON so later reads of this record see the new
            // values; if serialising fails the error is printed and the request still runs with
            // the merged in-memory parameters.
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                String newParametersValue = objectMapper.writeValueAsString(apiCall.getApiParams());
                sqLiteDAO.updateApiCallParams(apiCall.getApiId(), newParametersValue);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        sqLiteDAO.close();
        // Runs directly, without the network and in-progress checks that executeRequest makes.
        runRequest(activity, apiCall);
    }

    /**
     * Dispatches on the stored request class name, and a name that matches no branch starts no
     * request; most branches cast the activity to InsideBaseActivity, so those request types
     * expect to be run from such an activity.
     */
    private void runRequest(AppCompatActivity activity, ApiCall apiCall) {
        int apiCallId = apiCall.getApiId();

        //printing receipts
        if ("print_receipt".equals(apiCall.getCallType()) ||
                "billprint".equals(apiCall.getCallType()) ||
                "print_receipt_order".equals(apiCall.getCallType())) {
            SQLiteDAO sqLiteDAO = new SQLiteDAO(activity.getApplicationContext());
            boolean localPrintEnabled = sqLiteDAO.getSettingValue("MPOSLOCALRECEIPTPRINTENABLED").equals("Y");
            sqLiteDAO.close();

            //if it's enabled and the activity is a BaseActivity then try to print
            if (localPrintEnabled && activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;

                if (baseActivity.isPrinterAvailable()) {
                    // The bill is fetched with the call's own parameters, and the listener carries
                    // apiCallId so it can complete this queued call.
                    FetchBillRequest request = new FetchBillRequest(activity.getApplicationContext(), apiCall.getApiParams());
                    baseActivity.getSpiceManager().execute(request, new FetchBillRequestListener(activity, apiCallId));
                    return; //get out of this method so that the request doesn't proceed
                }
            }
        }

        // Each listener below is given apiCallId so it can report completion of this record.
        if (apiCall.getRequestClass().equals("TillRollStatusRequest")) {
            TillRollStatusRequest request = new TillRollStatusRequest(apiCall.getApiParams(), apiCall.getCallType(), activity.getApplicationContext());
            ((InsideBaseActivity) activity).getSpiceManager().execute(request, new TillRollStatusRequestListener(activity, apiCall.getCallType(), apiCallId));

        //NextActionRequest
        } else if (apiCall.getRequestClass().equals("NextActionRequest")) {
            NextActionRequest request = new NextActionRequest(activity.getApplicationContext(), apiCall.getApiParams(), apiCall.getCallType());

            // print_receipt runs through BaseActivity's spice manager; any other NextActionRequest
            // call type starts only when the activity is an InsideBaseActivity.
            if ("print_receipt".equals(apiCall.getCallType())) {
                ((BaseActivity) activity).getSpiceManager().execute(request, new NextActionRequestListener(activity, apiCall.getCallType(), apiCallId));

            } else if (activity instanceof InsideBaseActivity) {
                ((InsideBaseActivity) activity).getSpiceManager().execute(request, new NextActionRequestListener(activity, apiCall.getCallType(), apiCallId));
            }

        } else if (apiCall.getRequestClass().equals("AccountInfoRequest")) {
            AccountInfoRequest request = new AccountInfoRequest(activity.getApplicationContext(), apiCall.getApiParams());
            ((InsideBaseActivity) activity).getSpiceManager().execute(request, new AccountInfoRequestListener(activity, apiCallId));

        } else if (apiCall.getRequestClass().equals("BookingInfoRequest")) {
            // Here the call type holds a number; Integer.parseInt throws NumberFormatException for
            // a non-numeric value.
            BookingInfoRequest request = new BookingInfoRequest(activity.getApplicationContext(), Integer.parseInt(apiCall.getCallType()), apiCall.getApiParams());
            ((InsideBaseActivity) activity).getSpiceManager().execute(request, new BookingInfoRequestListener(activity, apiCallId));

        } else if (apiCall.getRequestClass().equals("ConfirmPaymentRequest")) {
            ConfirmPaymentRequest request = new ConfirmPaymentRequest(activity, apiCall.getApiParams());
            ((InsideBaseActivity) activity).getSpiceManager().execute(request, new ConfirmPaymentRequestListener(activity, apiCallId));

        } else if (apiCall.getRequestClass().equals("KeyStatesRequest")) {
            KeyStatesRequest request = new KeyStatesRequest(activity.getApplicationContext(), apiCall.getApiParams());
            ((InsideBaseActivity) activity).getSpiceManager().execute(request, new KeyStatesRequestListener(activity, apiCallId));

        } else if (apiCall.getRequestClass().equals("LoginRequest")) {
            LoginRequest request = new LoginRequest(activity.getApplicationContext(), apiCall.getApiParams(), apiCall.getCallType());

            // Login can run from the login screen or from an InsideBaseActivity; from any other
            // activity no request is started.
            if (activity instanceof LoginActivity) {
                ((LoginActivity) activity).getSpiceManager().execute(request, new LoginRequestListener((BaseActivity)activity, apiCall.getCallType(), apiCallId));

            } else if (activity instanceof InsideBaseActivity) {
                ((InsideBaseActivity) activity).getSpiceManager().execute(request, new LoginRequestListener((BaseActivity)activity, apiCall.getCallType(), apiCallId));
            }

        } else if (apiCall.getRequestClass().equals("MediaRequest")) {
            MediaRequest request = new MediaRequest(activity.getApplicationContext(), apiCall.getApiParams(), apiCall.getCallType());
            ((InsideBaseActivity) activity).getSpiceManager().execute(request, new MediaRequestListener(activity, apiCallId));

        } else if (apiCall.getRequestClass().equals("PrinterRequest")) {
            PrinterRequest request = new PrinterRequest(activity.getApplicationContext(), apiCall.getApiParams());
            ((InsideBaseActivity) activity).getSpiceManager().execute(request, new PrinterRequestListener(activity, apiCallId));

        } else if (apiCall.getRequestClass().equals("SteeringGroupRequest")) {
            SteeringGroupRequest request = new SteeringGroupRequest(activity.getApplicationContext(), apiCall.getApiParams());
            ((InsideBaseActivity) activity).getSpiceManager().execute(request, new SteeringGroupRequestListener(activity, apiCallId));

        } else if (apiCall.getRequestClass().equals("PrintGroupsRequest")) {
            PrintGroupsRequest request = new PrintGroupsRequest(activity.getApplicationContext(), apiCall.getApiParams());
            ((InsideBaseActivity) activity).getSpiceManager().execute(request, new PrintGroupsRequestListener(activity, apiCallId));

        } else if (apiCall.getRequestClass().equals("TillInfoRequest")) {
            TillInfoRequest request = new TillInfoRequest(activity.getApplicationContext(), apiCall.getCallType(), apiCall.getApiParams());
            ((InsideBaseActivity) activity).getSpiceManager().execute(request, new TillInfoRequestListener(activity, apiCallId));

        } else if (apiCall.getRequestClass().equals("OrderDetailRequest")) {
            OrderDetailRequest request = new OrderDetailRequest(activity.getApplicationContext(), apiCall.getApiParams());
            ((InsideBaseActivity) activity).getSpiceManager().execute(request, new OrderDetailRequestListener(activity, apiCallId));

        } else if (apiCall.getRequestClass().equals("OrderListRequest")) {
            OrderListRequest request = new OrderListRequest(activity.getApplicationContext(), apiCall.getApiParams());
            ((InsideBaseActivity) activity).getSpiceManager().execute(request, new OrderListRequestListener(activity, apiCallId));

        } else if (apiCall.getRequestClass().equals("InfoTillRollRequest")) {
            InfoTillRollRequest request = new InfoTillRollRequest(activity.getApplicationContext(), apiCall.getApiParams());
            ((InsideBaseActivity) activity).getSpiceManager().execute(request, new InfoTillRollRequestListener(activity, apiCallId));

        } else if (apiCall.getRequestClass().equals("FetchBillRequest")) {
            FetchBillRequest request = new FetchBillRequest(activity.getApplicationContext(), apiCall.getApiParams());
            ((BaseActivity) activity).getSpiceManager().execute(request, new FetchBillRequestListener(activity, apiCallId));
        }
    }

    /**
     * Sets the new-window till buttons in the function key grid to disabled, or back to their
     * saved state; it returns quietly if the fragment tagged fragmentFunctionKeys or the grid
     * cannot be found.
     */
    private void disableKeys(AppCompatActivity activity, boolean disable) {
        FragmentFunctionKeys fragmentFunctionKeys = (FragmentFunctionKeys) activity.getSupportFragmentManager().findFragmentByTag("fragmentFunctionKeys");

        if (fragmentFunctionKeys == null) return;

        GridLayout gridLayout = (GridLayout) fragmentFunctionKeys.getActivity().findViewById(R.id.function_keys_grid_container).findViewWithTag("functionsKeyboardGrid");

        if (gridLayout == null) return;

        int childrenCount = gridLayout.getChildCount();

        // One state object is shared by every button disabled in this pass.
        KeyState disabledState = new KeyState();
        disabledState.setDisabled(disable);

        for (int i = 0; i < childrenCount; i++) {

            if (!(gridLayout.getChildAt(i) instanceof TillButton)) {
                continue;
            }

            final TillButton child = (TillButton) gridLayout.getChildAt(i);

            //if it's a "New Window" action then disable it
            if(newWindowActions.contains(child.getKey().getFunc())) {
                // The state is saved as the default only the first time, so repeated disables do
                // not replace it with the disabled state, e.g. disable, disable, enable brings
                // back the state from before the first disable.
                if (child.getDefaultState() == null) {
                    child.setDefaultState(child.getState());
                }

                if (disable) {
                    child.setState(disabledState);

                } else {
                    child.setState(child.getDefaultState());
                }

                // postInvalidate requests a redraw and may be called from any thread.
                child.postInvalidate();
            }
        }
    }
    /**
     * Called with a call's id after that call's record is marked completed.
     */
    public interface ApiCallCompleteListener {
        public void onApiCallComplete(int apiCallId);
    }

    /**
     * Called with a call's id when apiCallSuccess is reported for it.
     */
    public interface ApiCallSuccessListener {
        public void onApiCallSuccess(int apiCallId);
    }
}
