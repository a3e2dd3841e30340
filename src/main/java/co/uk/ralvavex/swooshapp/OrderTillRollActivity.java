/*
 * Shows the till roll of one order in an embedded FragmentTillRoll, which stays hidden behind a
 * progress bar until the data arrives. onCreate gets the order id from saved state or the intent,
 * hides the fragment's view, sets the title and sends an InfoTillRollRequest. initializeTillRoll
 * later shows the fragment and both buttons and hands the till roll to the fragment. The buttons
 * either open OrderDetailsActivity for the same order or send a print request.
 */
package co.uk.ralvavex.swooshapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.uk.ralvavex.swooshapp.api.InfoTillRollRequest;
import co.uk.ralvavex.swooshapp.api.NextActionRequest;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.model.TillRoll;

import java.util.HashMap;

public class OrderTillRollActivity extends InsideBaseActivity {

    /**
     * Unlike on the detail screen, a zero id is still sent with the till-roll request and still
     * written in onSaveInstanceState.
     */
    private int orderId;

    Button moreDetails;
    Button printDetails;

    /**
     * Holds the fragment's view as found in onCreate. If the fragment or its view was not
     * available then, this stays null and the view is never hidden or shown.
     */
    View fragmentMainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_till_roll);

        if (savedInstanceState != null) {
            orderId = savedInstanceState.getInt("orderId", 0);
        } else {
            orderId = getIntent().getExtras().getInt("orderId", 0);
        }

        FragmentTillRoll fragment = (FragmentTillRoll) getSupportFragmentManager().findFragmentById(R.id.order_till_roll);
        if (fragment != null) {
            fragmentMainView = fragment.getView();
            if (fragmentMainView != null) {
                fragmentMainView.setVisibility(View.GONE);
            }
        }
        // For example, orderId 42 gives the title Order #42; with no id it reads Order #0.
        String screenTitle = "Order #" + orderId;
        TextView screenTitleTextView = findViewById(R.id.screen_title);
        screenTitleTextView.setText(screenTitle);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        InfoTillRollRequest request = new InfoTillRollRequest(this.getApplicationContext(), params);
        request.storeApiCall();
        RequestJanitor.getInstance().executeRequest(this);

        moreDetails = findViewById(R.id.btn_more_details);
        moreDetails.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the order details
                Intent iOrderDetailActivity = new Intent(getApplicationContext(), OrderDetailsActivity.class);
                // Passed as an int extra, which matches the getInt read in OrderDetailsActivity.
                iOrderDetailActivity.putExtra("orderId", orderId);
                startActivity(iOrderDetailActivity);
                overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);
            }
        });

        printDetails = findViewById(R.id.btn_print_details);
        printDetails.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                if (orderId > 0) {
                    params.put("orderId", String.valueOf(orderId));
                }
                // Only the id is sent, as a string, and only when it is positive.
                NextActionRequest r = new NextActionRequest(getApplicationContext(), params, "print_receipt_order");
                r.storeApiCall();
                RequestJanitor.getInstance().executeRequest(OrderTillRollActivity.this);
            }
        });
    }

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_end);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("orderId", orderId);
    }

    public void initializeTillRoll(TillRoll tillRoll) {
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        if (fragmentMainView != null) {
            fragmentMainView.setVisibility(View.VISIBLE);
        }

        moreDetails.setVisibility(View.VISIBLE);
        printDetails.setVisibility(View.VISIBLE);

        FragmentTillRoll fragment = (FragmentTillRoll) getSupportFragmentManager().findFragmentById(R.id.order_till_roll);
        if (fragment != null) {
            // Info mode is set before the list is refreshed with the new till roll.
            fragment.setInfoMode(true);
            fragment.refreshList(tillRoll);
        }
    }
}
