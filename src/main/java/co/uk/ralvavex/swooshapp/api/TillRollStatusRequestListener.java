package co.uk.ralvavex.swooshapp.api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import co.uk.ralvavex.swooshapp.FragmentSellingKeys;
import co.uk.ralvavex.swooshapp.FragmentTillRoll;
import co.uk.ralvavex.swooshapp.MyApplication;
import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.R;
import co.uk.ralvavex.swooshapp.api.response.TillRollStatus;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.KeyState;
import co.uk.ralvavex.swooshapp.model.NextAction;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.parceler.Parcels;

/**
 * Handles the reply to a till-roll status request. Behaviour splits on the caller: screens listed
 * in newWindowsCallers hand the till roll back and close, while every other caller refreshes the
 * till roll and keyboards in place.
 */
public class TillRollStatusRequestListener extends BaseRequestListener implements RequestListener<TillRollStatus> {
    private TillRollStatus response;
    private String caller;
    /**
     * Callers in this set run in their own activity. On success it is finished with the till roll
     * as its result, and local keyboard and till-roll updates are skipped.
     */
    Set<String> newWindowsCallers = new HashSet <String> (Arrays.asList("new_tab", "item_xfer", "attach_booking",
            "recall_tab", "cancel_payment", "print_groups"));

    public TillRollStatusRequestListener(AppCompatActivity activity, String caller, int apiCallId){
        this.activity = activity;
        this.caller = caller;
        this.apiCallId = apiCallId;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // The error is reported for every caller. Only callers outside the new-window set also get
        // buttons re-enabled and the progress bar stopped.
        MyHelper.manageErrorResponse(activity, spiceException, this, "There were some problems while trying to add the item to the Till Roll.");
        if (newWindowsCallers.contains(caller)){
            ;
        } else {
            // Not a new window caller so deal with previous keys and disable loading progress bar...
            FragmentTillRoll fragmentTillRoll = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");
            // Re-enable buttons in case someone needs to use keyboard....
            FragmentSellingKeys fragmentSellingKeys = (FragmentSellingKeys)activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentSellingKeys");
            if (fragmentSellingKeys != null) {
                // The button lock is lifted only while the PLU-class sub-keyboard is showing.
                // Other keyboards keep disableButtonPress as it was.
                if ("productByPluClass".equals(fragmentSellingKeys.getSubKeyboardType())) {
                    MyApplication myApplication = (MyApplication)activity.getApplication();
                    myApplication.disableButtonPress = false;
                }
            }
            if (fragmentTillRoll != null) {
                fragmentTillRoll.disableLoadingProgressBar();
            }
        }
    }

    @Override
    public void onRequestSuccess(TillRollStatus tillRollStatus) {
        // A null reply returns before RequestJanitor records success and before any next action
        // runs, so response stays unset.
        if (tillRollStatus == null) {
            return;
        }
        RequestJanitor.getInstance().apiCallSuccess(activity, apiCallId);

        if (newWindowsCallers.contains(caller)){
            ;
        } else {
            // Not a new window caller so re-enable buttons in case someone needs to use keyboard....
            FragmentSellingKeys fragmentSellingKeys = (FragmentSellingKeys)activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentSellingKeys");
            if (fragmentSellingKeys != null) {
                if ("productByPluClass".equals(fragmentSellingKeys.getSubKeyboardType())) {
                    MyApplication myApplication = (MyApplication) activity.getApplication();
                    myApplication.disableButtonPress = false;
                }
            }
        }

        // Kept for afterExecution, which treats a null response as the modal-window case.
        response = tillRollStatus;
		/*
		 * Check for next action and run if necessary before any further dealings with result...
		 */
        NextAction nextAction = tillRollStatus.getNextAction();
        // A missing next action is replaced by an object, so execute below is always called.
        if (nextAction == null) {
            nextAction = new NextAction(NextAction.Code.DEFAULT);
        } else if (
                (nextAction.getAction() != NextAction.Code.NONE) &&
                (!newWindowsCallers.contains(caller))
                &&
                (!newWindowsCallers.contains(caller))
                ) {
            // Deal first with key states if there are any...
            ArrayList<KeyState> keyStates = tillRollStatus.getKeyStates();
            // Key states are written to SQLite before applyKeyStates, because the keyboards read
            // their states from there. An empty or null list leaves the table untouched.
            if (keyStates != null && keyStates.size()>0) {
                SQLiteDAO sqLiteDAO = new SQLiteDAO(activity);
                sqLiteDAO.addKeyStates(tillRollStatus.getKeyStates());
                sqLiteDAO.close();
            }
            FragmentTillRoll fragmentTillRoll = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");
            if (fragmentTillRoll != null) {
                fragmentTillRoll.refreshList(tillRollStatus.getTillRoll());
            }
            // Apply key states to any keyboards...
            Fragment fragmentSellingKeys = activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentSellingKeys");
            MyHelper.applyKeyStates(fragmentSellingKeys);
            Fragment fragmentFunctionKeys = activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentFunctionKeys");
            MyHelper.applyKeyStates(fragmentFunctionKeys);
        }

        // Execute next action...
        nextAction.execute(activity, this);
    }

    @Override
    public void afterExecution() {
        super.afterExecution();

        // No stored response means no successful reply was handled, so only the progress bar is
        // stopped.
        if (response == null){
            // Assume a modal window was popped up and we should just disable progress on it...
            FragmentTillRoll fragmentTillRoll = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");
            if (fragmentTillRoll != null) {
                fragmentTillRoll.disableLoadingProgressBar();
            }
            return;
        }


        // Do attempt to deal with key states if there are any...
        if (response.getKeyStates()!=null && response.getKeyStates().size()>0) {
            SQLiteDAO sqLiteDAO = new SQLiteDAO(activity);
            sqLiteDAO.addKeyStates(response.getKeyStates());
            sqLiteDAO.close();
        }

        if (newWindowsCallers.contains(caller)){
            ;
        } else {
            // Let's do stuff with the response...
            FragmentTillRoll fragmentTillRoll = (FragmentTillRoll) activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentTillRoll");
            if (fragmentTillRoll != null) {
                fragmentTillRoll.disableLoadingProgressBar();
                fragmentTillRoll.refreshList(response.getTillRoll());
            }

                // The option is read and deleted through one DAO, which is closed only after both
                // steps.
                SQLiteDAO sqLiteDAO = new SQLiteDAO(activity.getApplicationContext());
                String modifiersKeyboard = sqLiteDAO.getOption("modifiersKeyboard");
                // The restore runs when the option is set, or when the caller is cancel or
                // default_keyboard, even if the option is empty.
                if (!TextUtils.isEmpty(modifiersKeyboard) || "cancel".equals(caller) || "default_keyboard".equals(caller)) {
                    // If modifiersKeyboard is present in application options DB table, then
                    // assume we have just attempted to add an item to the Till Roll and we need to
                    // restore a new modifier keyboard to the selling keys fragment...
                    sqLiteDAO.deleteOption("modifiersKeyboard");  // Because we are acting on it...
                    FragmentSellingKeys fragmentSellingKeys = (FragmentSellingKeys)activity.getSupportFragmentManager()
                            .findFragmentByTag("fragmentSellingKeys");
                    if (fragmentSellingKeys != null) {
                        // Restore keyboard but not if asked for default...
                        if ("default_keyboard".equals(caller)) {
                            fragmentSellingKeys.displayDefaultKeyboard();
                        } else {
                            fragmentSellingKeys.displayPreviousKeyboard();
                        }
                    }
                }
                sqLiteDAO.close();

            // Apply key states from SQLite to any keyboards...
            Fragment fragmentSellingKeys = activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentSellingKeys");
            MyHelper.applyKeyStates(fragmentSellingKeys);
            Fragment fragmentFunctionKeys = activity.getSupportFragmentManager()
                    .findFragmentByTag("fragmentFunctionKeys");
            MyHelper.applyKeyStates(fragmentFunctionKeys);
        }

        // If this is a requested for a new window then deal with this differently. If not, it's an item was added request...
        if (newWindowsCallers.contains(caller)){
            // Set result with Till roll array so that caller can be setup OK on return to caller...
            Intent data = new Intent();
            data.putExtra("currentTillRoll", Parcels.wrap(response.getTillRoll()));
            activity.setResult(Activity.RESULT_OK, data);
            // Go finish so we go back to caller window / activity....
            activity.finish();
            // Handle the appearing / disappearing of the activities....
            activity.overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_end);
        }

    }

}
