/*
 * Shared state for request listeners. afterExecution asks RequestJanitor to complete the stored
 * call only when apiCallId is positive, so ids of 0 or -1 are skipped.
 */
package co.uk.ralvavex.swooshapp.api;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseRequestListener {

    protected AppCompatActivity activity;
    protected int apiCallId;

    public void afterExecution() {

        if (apiCallId > 0) {

            RequestJanitor.getInstance().completeApiCall(activity, apiCallId);

        }
    }
}
