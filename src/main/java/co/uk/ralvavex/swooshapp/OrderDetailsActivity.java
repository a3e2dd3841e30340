/*
 * Shows the entries of one order in a list, and lets the user toggle extra detail and ask for a
 * printout. onCreate gets the order id from saved state or from the launching intent, sets up an
 * empty adapter, and sends an OrderDetailRequest through the RequestJanitor singleton. Both
 * buttons share the showDetails flag: the toggle button flips it and fetches again, and the print
 * button sends its current value. initializeOrderDetailList takes a fetched list, hides the
 * progress bar and replaces the adapter's rows.
 */
package co.uk.ralvavex.swooshapp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.uk.ralvavex.swooshapp.api.NextActionRequest;
import co.uk.ralvavex.swooshapp.api.OrderDetailRequest;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.model.OrderDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class OrderDetailsActivity extends InsideBaseActivity {

    /**
     * Tells whether extra detail is being asked for. Only the toggle button changes it and the
     * print button reads it, so a print matches what the toggle last asked for.
     */
    private boolean showDetails = false;
    /**
     * Zero means no id was supplied; only a positive value is ever sent to the server.
     */
    private int orderId;

    private ListView entriesListView;
    private OrderDetailsListAdapter entriesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_details);

        // On recreation the id comes from the bundle filled by onSaveInstanceState. On a first
        // launch it comes from the intent extras, and getExtras() must not be null there.
        if (savedInstanceState != null) {
            orderId = savedInstanceState.getInt("orderId", 0);
        } else {
            orderId = getIntent().getExtras().getInt("orderId", 0);
        }

        TextView screenTitle = findViewById(R.id.screen_title);
        screenTitle.setText("Order Detail");

        entriesListView = findViewById(R.id.entries);
        entriesListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        // The adapter keeps this list as its own backing store and starts empty; rows appear only
        // when initializeOrderDetailList supplies data.
        entriesAdapter = new OrderDetailsListAdapter(getBaseContext(), new ArrayList<OrderDetail>());
        entriesListView.setAdapter(entriesAdapter);

        // fetch the order detail
        HashMap<String, Object> params = new HashMap<String, Object>();
        // With no positive id the request has no orderId key at all, rather than a zero.
        if (orderId > 0) {
            params.put("orderId", orderId);
        }
        OrderDetailRequest request = new OrderDetailRequest(this.getApplicationContext(), params);
        request.storeApiCall();
        // The request is stored first and the shared janitor is then run with this activity; every
        // request on this screen uses the same two steps in this order.
        RequestJanitor.getInstance().executeRequest(this);

        Button showExtraDetail = findViewById(R.id.btn_show_extra_detail);
        showExtraDetail.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                // The value is the negation of the flag before it flips, so the request asks for
                // the state being switched to. Starting from false, it sends detailed=true and the
                // label becomes Hide extra detail.
                params.put("detailed", !showDetails);
                if (orderId > 0) {
                    params.put("orderId", orderId);
                }
                showDetails = !showDetails;
                if (showDetails) {
                    ((Button)v).setText("Hide extra detail");
                } else {
                    ((Button)v).setText("Show extra detail");
                }
                OrderDetailRequest r = new OrderDetailRequest(getApplicationContext(), params);
                r.storeApiCall();
                RequestJanitor.getInstance().executeRequest(OrderDetailsActivity.this);
            }
        });

        Button printDetails = findViewById(R.id.btn_print_details);
        printDetails.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                if (orderId > 0) {
                    // Unlike the fetch requests, the print request sends both values as strings.
                    // For example, orderId 42 becomes "42" and detailed becomes "true" or "false".
                    params.put("orderId", String.valueOf(orderId));
                }
                params.put("detailed", showDetails ? "true" : "false");
                NextActionRequest r = new NextActionRequest(getApplicationContext(), params, "print_detail");
                r.storeApiCall();
                RequestJanitor.getInstance().executeRequest(OrderDetailsActivity.this);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A zero id is not stored, but on restore the missing key falls back to 0, so the result
        // is the same.
        if (orderId != 0) {
            outState.putInt("orderId", orderId);
        }
    }

    @Override
    protected void onPause() {
        // The leave animation is set before the superclass pause runs.
        overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_end);
        super.onPause();
    }

    /**
     * The progress bar is hidden whatever the outcome. Rows hide the empty view; a null or empty
     * list shows it and leaves the current rows untouched.
     */
    public void initializeOrderDetailList(ArrayList<OrderDetail> entryList) {
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        if (entryList!=null && entryList.size() > 0) {
            // bulkAddLines replaces the current rows rather than appending to them, so fetching
            // again after a toggle does not duplicate entries.
            entriesAdapter.bulkAddLines(entryList);
            findViewById(R.id.empty_list).setVisibility(View.GONE);
        } else {
            View emptyListView = findViewById(R.id.empty_list);
            emptyListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches a row's seven text views so a recycled row is refilled without looking them up again.
     */
    static class OrderDetailRowHolder {
        TextView mOrderTime;
        TextView mOrderTill;
        TextView mOrderServer;
        TextView mOrderQty;
        TextView mOrderDesc;
        TextView mOrderAction;
        TextView mOrderValue;
    }

    private static class OrderDetailsListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<OrderDetail> entries;

        public OrderDetailsListAdapter(Context context, ArrayList<OrderDetail> entries) {
            mInflater = LayoutInflater.from(context);
            this.entries = entries;
        }


        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public OrderDetail getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they do not stay the same when the rows are replaced.
            return position;
        }

        public void bulkAddLines(ArrayList<OrderDetail> detailArrayList) {
            // Clearing and then copying replaces the backing list in place. getCount reads this
            // same list, so notifyDataSetChanged makes the ListView redraw with the new size.
            entries.clear();
            entries.addAll(detailArrayList);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // If the row is new (hasn't been used yet), create it
            OrderDetailRowHolder holder;
            if (convertView == null) {
                // Get the row's layout from the XML file and instantiate it
                convertView = mInflater.inflate(R.layout.order_detail_row, parent, false);

                // Save references (id's) from the row's layout to the holder object
                holder = new OrderDetailRowHolder();
                holder.mOrderTime = convertView.findViewById(R.id.order_time);
                holder.mOrderTill = convertView.findViewById(R.id.order_till);
                holder.mOrderServer = convertView.findViewById(R.id.order_server);
                holder.mOrderQty = convertView.findViewById(R.id.order_qty);
                holder.mOrderDesc = convertView.findViewById(R.id.order_desc);
                holder.mOrderAction = convertView.findViewById(R.id.order_action);
                holder.mOrderValue = convertView.findViewById(R.id.order_value);

                // Tag the layout with the holder (we'll retrieve it next time we need it)
                convertView.setTag(holder);
            } else {
                // Otherwise (row exist already), get the holder
                holder = (OrderDetailRowHolder) convertView.getTag();
            }

            // Fill the row with the order entry's data
            OrderDetail orderEntry = entries.get(position);
            Calendar entryCalendar = Calendar.getInstance();
            // getTime() is in seconds. Casting to long before multiplying by 1000 keeps large
            // values from overflowing int; for example, 3661 becomes 3661000 ms.
            entryCalendar.setTimeInMillis((long)orderEntry.getTime() * 1000);

            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.UK);
            // Formatting in GMT ignores the device time zone, so 3661 seconds always shows as
            // 01:01:01.
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            String orderTime = timeFormat.format(entryCalendar.getTime());
            holder.mOrderTime.setText(orderTime);
            holder.mOrderTill.setText(String.valueOf(orderEntry.getTillNo()));
            holder.mOrderServer.setText(orderEntry.getServerName());
            holder.mOrderQty.setText(String.valueOf(orderEntry.getQuantity()));
            holder.mOrderDesc.setText(orderEntry.getDescription());
            holder.mOrderAction.setText(orderEntry.getAction());
            // Two decimal places with a UK locale give a dot as the separator; for example, 12.5
            // shows as 12.50.
            holder.mOrderValue.setText(String.format(Locale.UK,"%.2f", orderEntry.getValue()));

            return convertView;
        }
    }

}
