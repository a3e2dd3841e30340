/*
 * Handles the status reply from InfoStatusRequest. onRequestSuccess keeps a non-null response and
 * runs the server's next action, using DEFAULT when none is given. afterExecution stores the
 * returned status settings and starts one SyncRequest per data set to refresh: every set on a
 * first run, otherwise only those the server flags. The number of syncs started goes into the
 * activity's updatesToRun, and a 200 ms timer waits for it to reach zero before calling
 * finishedDbSync. If it takes longer than about 20 seconds, the timer marks the next run as a
 * first run and returns to the login screen.
 */
package co.uk.ralvavex.swooshapp.api;

import android.content.Intent;
import android.text.TextUtils;

import co.uk.ralvavex.swooshapp.InsideBaseActivity;
import co.uk.ralvavex.swooshapp.LoginActivity;
import co.uk.ralvavex.swooshapp.ManagerActivity;
import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.TillActivity;
import co.uk.ralvavex.swooshapp.api.response.StatusResponse;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.NextAction;
import co.uk.ralvavex.swooshapp.model.Status;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Timer;
import java.util.TimerTask;

public class InfoStatusRequestListener
        extends BaseRequestListener
        implements RequestListener<StatusResponse> {

    /**
     * Set only for non-null replies; afterExecution returns early while it is still null.
     */
    private StatusResponse response = null;

    public InfoStatusRequestListener(InsideBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // Failures go to the shared error handler, together with this listener and a sync-specific
        // message.
        MyHelper.manageErrorResponse(
                this.activity, spiceException,
                this,
                "There were some problems while synchronizing the application."
        );
    }

    @Override
    public void onRequestSuccess(StatusResponse response) {
        // A null reply stops here and leaves response unset; afterExecution then has nothing to
        // store.
        if (response == null) {
            return;
        }

        this.response = response;

        NextAction nextAction = response.getNextAction();

        // A reply without a next action carries on exactly as if the server had sent the DEFAULT
        // code.
        if (nextAction == null) {
            nextAction = new NextAction(NextAction.Code.DEFAULT);
        }

        nextAction.execute(this.activity, this);
    }


    @Override
    public void afterExecution() {
        super.afterExecution();

        if (this.response == null) {
            return;
        }

        Status status = this.response.getStatus();
        SQLiteDAO dao = new SQLiteDAO(this.activity.getApplicationContext());

        // The four status settings are stored as strings under the session category, so a true
        // left-handed flag is saved as "true".
        dao.addOption("left_handed", String.valueOf(status.isLeftHanded()), "session");
        dao.addOption("auto_receipt", String.valueOf(status.isAutoReceipt()), "session");
        dao.addOption("price_level", String.valueOf(status.getPriceLevel()), "session");
        dao.addOption("change_timeout", String.valueOf(status.getChangeTimeout()), "session");

        String apiUrl = MyHelper.getApiUrl(activity.getApplicationContext());
        String deviceId = MyHelper.getDeviceId(activity.getApplicationContext());

        int updatesToRun = 0;
        Boolean updateAll = false;

        // firstRun decides whether every data set is refreshed. It is missing when no sync has
        // happened yet, and it is set to "yes" by the timeout path below after a sync that did not
        // finish in time.
        String firstRun = dao.getOption("firstRun");

        if (TextUtils.isEmpty(firstRun) || "yes".equals(firstRun)) {
            updateAll = true;
            // A missing option has to be inserted with addOption under the system category, while
            // an existing "yes" is overwritten with updateOption. Either way, later calls see "no"
            // and only sync the flagged data sets.
            if (TextUtils.isEmpty(firstRun)) {
                dao.addOption("firstRun", "no", "system");
            } else {
                dao.updateOption("firstRun", "no");
            }
        }

        // Closed before the sync requests start; the change id is saved later through a separate
        // DAO.
        dao.close();

        /**
         * Update keyboards
         */
        if (updateAll || status.getUpdateFlags().isKeyboards()) {
            // Each data set follows the same pattern: a SyncRequest and a SyncListener with the
            // same name go through the activity's SpiceManager, and the local counter goes up by
            // one.
            SyncRequest syncRequest = new SyncRequest(
                    "keyboards",
                    apiUrl,
                    deviceId
            );

            ((InsideBaseActivity)this.activity).getSpiceManager().execute(
                    syncRequest,
                    new SyncListener("keyboards", (InsideBaseActivity)activity)
            );

            updatesToRun++;
        }

        /**
         * Update products
         */
        if (updateAll || status.getUpdateFlags().isProducts()) {
            // The counter is raised before the request here but after it for keyboards. The order
            // makes no difference, because only the final total is written to the activity.
            updatesToRun++;

            SyncRequest syncRequest = new SyncRequest(
                    "products",
                    apiUrl,
                    deviceId
            );

            ((InsideBaseActivity) this.activity).getSpiceManager().execute(
                    syncRequest,
                    new SyncListener("products", (InsideBaseActivity) activity)
            );
        }

        /**
         * Update settings
         */
        if (updateAll || status.getUpdateFlags().isSettings()) {
            updatesToRun++;

            SyncRequest syncRequest = new SyncRequest(
                    "settings",
                    apiUrl,
                    deviceId
            );

            ((InsideBaseActivity)this.activity).getSpiceManager().execute(
                    syncRequest,
                    new SyncListener("settings", (InsideBaseActivity)activity)
            );
        }

        /**
         * Update keyboard tabs
         */
        if (updateAll || status.getUpdateFlags().isKeyboardTabs()) {
            updatesToRun++;

            SyncRequest syncRequest = new SyncRequest(
                    "keyboardTabs",
                    apiUrl,
                    deviceId
            );

            ((InsideBaseActivity)this.activity).getSpiceManager().execute(
                    syncRequest,
                    new SyncListener("keyboardTabs", (InsideBaseActivity)activity)
            );
        }

        /**
         * Update keyboard lists (keyboard defaults!)
         */
        if (updateAll || status.getUpdateFlags().isKeyboardLists()) {
            updatesToRun++;

            // The keyboard-lists flag maps to the data set named "keyboardDefaults".
            SyncRequest syncRequest = new SyncRequest(
                    "keyboardDefaults",
                    apiUrl,
                    deviceId
            );

            ((InsideBaseActivity)this.activity).getSpiceManager().execute(
                    syncRequest,
                    new SyncListener("keyboardDefaults", (InsideBaseActivity)activity)
            );
        }

        /**
         * Updating the local counter of DB updates running
         */
        ((InsideBaseActivity)this.activity).updatesToRun = updatesToRun;

        /**
         * Saving the last change id to the database
         */
        SQLiteDAO lastChangeDao = new SQLiteDAO(this.activity);
        // Written with updateOption so that the next InfoStatusRequest reads this value and sends
        // it as lastChangeId.
        lastChangeDao.updateOption(
                "last_change_id",
                String.valueOf(status.getUpdateFlags().getLastChangeId())
        );
        lastChangeDao.close();

        /**
         * No DB updates to wait for
         */
        if (((InsideBaseActivity)this.activity).updatesToRun == 0) {
            // With nothing to sync, finishedDbSync is called straight away on the current thread,
            // unless the activity is already finishing.
            if (this.activity.isFinishing()) {
                return;
            }

            // Only TillActivity and ManagerActivity are notified; any other InsideBaseActivity
            // gets no completion callback.
            if (this.activity instanceof TillActivity) {
                ((TillActivity)this.activity).finishedDbSync();
            } else if (this.activity instanceof ManagerActivity) {
                ((ManagerActivity)this.activity).finishedDbSync();
            }
        } else {
            /**
             * Polls until the DB updates are done, giving up after 20 seconds
             */
            final Timer timer = new Timer();
            // The first tick comes after 200 ms and then every 200 ms, on the Timer's own
            // background thread. That is why every activity call inside is posted with
            // runOnUiThread.
            timer.scheduleAtFixedRate(new TimerTask() {
                // Elapsed time is counted in ticks, not read from a clock. After tick n it is 200
                // × n, so the timeout branch first fires on tick 101, at 20,200 ms.
                int totalTime = 0;

                @Override
                public void run() {
                    totalTime += 200;
                    // Waits for the activity's updatesToRun, set above to the number of syncs
                    // started, to come down to zero.
                    if (((InsideBaseActivity)activity).updatesToRun == 0) {
                        if (!activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity instanceof TillActivity) {
                                        ((TillActivity) activity).finishedDbSync();
                                    } else if (activity instanceof ManagerActivity) {
                                        ((ManagerActivity) activity).finishedDbSync();
                                    }
                                }
                            });
                        }
                        // cancel stops later ticks, and the timeout check below is skipped in this
                        // tick.
                        timer.cancel();
                    } else if (totalTime > 20000) {
                        // Cancelled first so that no later tick repeats the timeout handling while
                        // the UI work is still pending.
                        timer.cancel();
                        if (!activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    SQLiteDAO dao = new SQLiteDAO(activity);
                                    // Setting firstRun to "yes" makes the next status reply
                                    // refresh every data set.
                                    dao.updateOption("firstRun", "yes");
                                    dao.close();

                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    // NEW_TASK combined with CLEAR_TASK clears the current back
                                    // stack, so the user starts again from a fresh login screen
                                    // and cannot go back to the half-synced activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }, 200, 200);
        }
    }
}
