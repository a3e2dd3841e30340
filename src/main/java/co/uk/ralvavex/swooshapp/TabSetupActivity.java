/*
 * Displays the tab number, name, booking and charge account of the till roll passed in the intent,
 * using "-" for each missing value. Its buttons close the screen, open a rename dialog, or queue a
 * "transfer_tabs" info request and run it through the shared RequestJanitor. transferTab opens
 * TabsActivity for a result under request code 10. When that returns OK, this activity hands the
 * till roll it received back to its own caller and finishes. callApiMethod uses the same
 * store-then-execute pattern with a TillRollStatusRequest.
 */
package co.uk.ralvavex.swooshapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.api.TillInfoRequest;
import co.uk.ralvavex.swooshapp.api.TillRollStatusRequest;
import co.uk.ralvavex.swooshapp.dialogs.DialogNewNamedTab;
import co.uk.ralvavex.swooshapp.model.TillRoll;

import java.util.HashMap;

import org.parceler.Parcels;

public class TabSetupActivity extends InsideBaseActivity {

    private TextView tvTabNo;
    private TextView tvTabName;
    private TextView tvBookingId;
    private TextView tvBookingName;
    private TextView tvChargeAccount;

    /**
     * Null when the intent holds no till roll; transferTab then sends tab 0.
     */
    TillRoll currentTillRoll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_setup);

        tvTabNo = (TextView) findViewById(R.id.tab_setup_no);
        tvTabName = (TextView) findViewById(R.id.tab_setup_name);
        tvBookingId = (TextView) findViewById(R.id.tab_setup_booking_id);
        tvBookingName = (TextView) findViewById(R.id.tab_setup_booking_name);
        tvChargeAccount = (TextView) findViewById(R.id.tab_setup_charge_account);

        // getExtras() is used without a check, so the starting intent must carry an extras bundle.
        currentTillRoll = Parcels.unwrap(getIntent().getExtras().getParcelable("currentTillRoll"));

        if (null != currentTillRoll) {

            if (false == TextUtils.isEmpty(String.valueOf(currentTillRoll.getTabNo())))
                tvTabNo.setText(String.valueOf(currentTillRoll.getTabNo()));
            else
                tvTabNo.setText("-");

            if (false == TextUtils.isEmpty(currentTillRoll.getTabName()))
                tvTabName.setText(currentTillRoll.getTabName());
            else
                tvTabName.setText("-");

            // A booking id counts as missing at zero or below, for example 0 shows "-" and 42
            // shows "42".
            if (currentTillRoll.getBookingId() > 0)
                tvBookingId.setText(String.valueOf(currentTillRoll.getBookingId()));
            else
                tvBookingId.setText("-");

            if (false == TextUtils.isEmpty(currentTillRoll.getBookingName()))
                tvBookingName.setText(currentTillRoll.getBookingName());
            else
                tvBookingName.setText("-");

            if (false == TextUtils.isEmpty(currentTillRoll.getAccountName()))
                tvChargeAccount.setText(currentTillRoll.getAccountName());
            else
                tvChargeAccount.setText("-");
        }
        else {

            // With no till roll every field shows "-".
            tvTabNo.setText("-");
            tvTabName.setText("-");
            tvBookingId.setText("-");
            tvBookingName.setText("-");
            tvChargeAccount.setText("-");
        }

        findViewById(R.id.buttonCloseTabSetup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabSetupActivity.this.finish();
                // Called after finish() so the leave animation replaces the default transition.
                TabSetupActivity.this.overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_end);
            }
        });

        findViewById(R.id.buttonRenameTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fm = getSupportFragmentManager();
                DialogNewNamedTab dlgNewNamedTab = new DialogNewNamedTab();
                // The dialog's fields are set before show() so they are in place when it builds
                // itself.
                dlgNewNamedTab.title = "Insert Tab Name";
                dlgNewNamedTab.tabTransfer = true;
                dlgNewNamedTab.show(fm, "DialogNewNamedTab");
            }
        });

        findViewById(R.id.buttonTransferTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, Object> params = new HashMap<>();
                params.put("tabTransfer", "true");

                // The call is stored first, and the janitor is then asked to run the queued
                // requests for this activity.
                new TillInfoRequest(getApplicationContext(), "transfer_tabs", params).storeApiCall();
                RequestJanitor.getInstance().executeRequest(TabSetupActivity.this);
            }
        });
    }

    /**
     * Queues a till-roll status call for the given method and parameters, then triggers the
     * janitor in the same order as the transfer button.
     */
    public void callApiMethod(HashMap<String, Object> params, String apiMethod) {

        new TillRollStatusRequest(params, apiMethod, getApplicationContext()).storeApiCall();
        RequestJanitor.getInstance().executeRequest(this);
    }

    public void transferTab() {

        Intent showTabs = new Intent(this, TabsActivity.class);
        // Without a till roll no tab is being moved, which TabsActivity reads as tab 0.
        showTabs.putExtra("transferTabNo", this.currentTillRoll != null ? this.currentTillRoll.getTabNo() : 0);
        // Request code 10 is the only one onActivityResult handles.
        startActivityForResult(showTabs, 10);
        overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result or any other request code is ignored and this screen stays open.
        if (requestCode == 10 && resultCode == RESULT_OK) {

            // On success the result intent is expected to carry extras holding "currentTillRoll".
            TillRoll tillRoll = Parcels.unwrap(data.getExtras().getParcelable("currentTillRoll"));

            Intent resultIntent = new Intent();
            // The returned till roll is wrapped again under the same key, so this activity's
            // caller reads it the same way.
            resultIntent.putExtra("currentTillRoll", Parcels.wrap(tillRoll));
            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_end);
        }
    }
}
