/*
 * Shows a sortable list of past orders, either for the current trading session or for a trading
 * date the user picks, and opens an order's till roll when its row is tapped. onCreate,
 * showCurrentSessionData and onDateSet each build an OrderListRequest, call storeApiCall, and then
 * ask RequestJanitor to execute with this activity. initializeOrdersList then fills the list or
 * shows the empty notice. Sort column and direction are held both here and in ReceiptsListAdapter,
 * and sortByColumn keeps the two in step. OrderComparator orders rows by the integer that
 * Order.getByIndex returns for the chosen column.
 */
package co.uk.ralvavex.swooshapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.uk.ralvavex.swooshapp.api.OrderListRequest;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.model.Order;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class PreviousReceiptsActivity extends InsideBaseActivity implements DatePickerFragment.DatePickerFragmentListener {
    private ReceiptsListAdapter entriesAdapter;
    private ListView entriesListView;
    /**
     * Child index of the sorted column, used both in tableHeader and in each row's table_line; the
     * default of 1 picks the second child.
     */
    private int sortColumnIndex = 1;
    /**
     * Either "asc" or "desc"; OrderComparator treats any value other than "asc" as descending.
     */
    private String sortDirection = "asc";
    private boolean showingCurrentSessionData = true;
    /**
     * Chosen trading date in seconds since the epoch: onDateSet divides milliseconds by 1000 and
     * onCreate multiplies by 1000 again; it only matters while showingCurrentSessionData is false.
     */
    private long tradingDateTimestamp = 0;
    private TextView sessionInfo;
    private Button currentSessionData;
    private LinearLayout tableHeader;
    /**
     * Formats in the device's default time zone, unlike row end times, which are formatted in GMT.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        ((TextView)findViewById(R.id.screen_title)).setText("Previous Receipts");

        // Restore the sort settings and whether current session data or a chosen date is shown
        if (savedInstanceState != null) {
            sortColumnIndex = savedInstanceState.getInt("sortColumnIndex", 1);
            sortDirection = savedInstanceState.getString("sortDirection", "asc");
            showingCurrentSessionData = savedInstanceState.getBoolean("showingCurrentSessionData", true);
            tradingDateTimestamp = savedInstanceState.getLong("tradingDateTimestamp", 0);
        }

        sessionInfo = findViewById(R.id.info_showing);
        currentSessionData = findViewById(R.id.btn_current_session_data);
        tableHeader = findViewById(R.id.table_header);

        entriesListView = this.findViewById(R.id.entries);
        entriesListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // The adapter gets the restored sort settings so that the first bulkAddLines sorts rows
        // the same way as before the activity was recreated.
        entriesAdapter = new ReceiptsListAdapter(getBaseContext(), new ArrayList<Order>(), sortColumnIndex, sortDirection);
        entriesListView.setAdapter(entriesAdapter);

        if (showingCurrentSessionData) {
            sessionInfo.setText("Showing current session data");
            currentSessionData.setVisibility(View.GONE);
        }
        else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(tradingDateTimestamp * 1000);
            sessionInfo.setText("Showing session data for: " + dateFormat.format(c.getTime()));
            currentSessionData.setVisibility(View.VISIBLE);
        }

        entriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Order order = entriesAdapter.getItem(position);
                Intent orderTillRollIntent = new Intent(getApplicationContext(), OrderTillRollActivity.class);
                orderTillRollIntent.putExtra("orderId", order.getOrderId());
                startActivity(orderTillRollIntent);
                overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);
            }
        });

        // Empty params ask for the current session; tradingDate is added only when a specific date
        // is being shown.
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (!showingCurrentSessionData) {
            params.put("tradingDate", tradingDateTimestamp);
        }
        OrderListRequest orderListRequest = new OrderListRequest(getApplicationContext(), params);
        // The request is stored before RequestJanitor is asked to execute, the same order used by
        // every loader in this class.
        orderListRequest.storeApiCall();

        RequestJanitor.getInstance().executeRequest(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("sortColumnIndex", sortColumnIndex);
        savedInstanceState.putString("sortDirection", sortDirection);
        savedInstanceState.putBoolean("showingCurrentSessionData", showingCurrentSessionData);
        savedInstanceState.putLong("tradingDateTimestamp", tradingDateTimestamp);
    }

    @Override
    protected void onPause() {
        // The leave animation is set before super.onPause runs.
        overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_end);
        super.onPause();
    }

    /**
     * Hides the progress bar and the empty notice, then either replaces the rows with the sorted
     * orders or, for null or an empty list, clears the rows and shows the empty notice again.
     */
    public void initializeOrdersList(ArrayList<Order> orders) {
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        findViewById(R.id.empty_list).setVisibility(View.GONE);

        if (orders != null && orders.size() > 0) {
            // bulkAddLines replaces rather than appends, so loading a new date never mixes two
            // sessions' orders.
            entriesAdapter.bulkAddLines(orders);

            // Highlight the sort column
            tableHeader.getChildAt(sortColumnIndex).setBackgroundColor(getResources().getColor(R.color.dark_header_background_color));
        }
        else {
            entriesAdapter.clear();
            findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Click handler for header cells: the clicked view's index in tableHeader becomes the column
     * for the comparator. With no rows it returns before touching highlights or direction. For
     * example, if the list is sorted asc by column 1, clicking column 1 gives desc; clicking
     * column 3 gives asc by column 3.
     */
    public void sortByColumn(View view) {
        if (entriesAdapter.getCount() == 0) {
            return;
        }

        int clickedIndex = tableHeader.indexOfChild(view);

        // Remove any sort indicators
        for (int i = 0; i < tableHeader.getChildCount(); i++) {
            tableHeader.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }

        // Alter sort direction if the same column is clicked twice in a row
        if (sortColumnIndex == clickedIndex) {
            sortDirection = sortDirection.equals("asc") ? "desc" : "asc";
        }
        else {
            sortDirection = "asc";
        }

        entriesAdapter.sortBy(clickedIndex, sortDirection);

        // Highlight the sort column
        view.setBackgroundColor(getResources().getColor(R.color.dark_header_background_color));

        // Updated only after the comparison above, because that comparison needs the previous
        // column to decide whether to flip the direction.
        sortColumnIndex = clickedIndex;
    }

    /**
     * Opens the date picker with this activity as its listener, so the chosen date comes back
     * through onDateSet.
     */
    public void showDatePickerDialog(View v) {
        DatePickerFragment.newInstance(this).show(getSupportFragmentManager(), "tradingDatePicker");
    }

    /**
     * tradingDateTimestamp keeps its old value here, but it is ignored and not sent while
     * showingCurrentSessionData is true.
     */
    public void showCurrentSessionData(View v) {
        showingCurrentSessionData = true;

        HashMap<String, Object> params = new HashMap<String, Object>();
        OrderListRequest orderListRequest = new OrderListRequest(getApplicationContext(), params);
        orderListRequest.storeApiCall();

        RequestJanitor.getInstance().executeRequest(this);

        sessionInfo.setText("Showing current session data");
        currentSessionData.setVisibility(View.GONE);
    }

    public void onDateSet(Date date) {
        showingCurrentSessionData = false;
        // Integer division drops milliseconds, e.g. 1500 ms becomes 1 s.
        tradingDateTimestamp = date.getTime() / 1000;

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tradingDate", tradingDateTimestamp);
        OrderListRequest orderListRequest = new OrderListRequest(getApplicationContext(), params);
        orderListRequest.storeApiCall();

        RequestJanitor.getInstance().executeRequest(this);

        sessionInfo.setText("Showing session data for: " + dateFormat.format(date));
        currentSessionData.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps its own copy of the sort settings so that each reload through bulkAddLines reapplies
     * the current order and getView highlights the right cell.
     */
    private class ReceiptsListAdapter extends BaseAdapter {
        private ArrayList<Order> entries;
        private int sortColumnIndex = 1;
        private String sortDirection = "asc";
        private LayoutInflater mInflater;

        public ReceiptsListAdapter(Context c, ArrayList<Order> list, int sortColumnIndex, String sortDirection) {
            mInflater = LayoutInflater.from(c);
            this.entries = list;
            this.sortColumnIndex = sortColumnIndex;
            this.sortDirection = sortDirection;
        }

        public int getCount() {
            return entries.size();
        }

        public Order getItem(int position) {
            return entries.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public void clear() {
            entries.clear();
            notifyDataSetChanged();
        }

        public void bulkAddLines(ArrayList<Order> orders) {
            entries.clear();
            entries.addAll(orders);

            // Each load is sorted immediately, so rows never appear in server order.
            Collections.sort(this.entries, new OrderComparator(this.sortColumnIndex, this.sortDirection));

            notifyDataSetChanged();
        }

        public void sortBy(int sortBy, String direction) {
            this.sortColumnIndex = sortBy;
            this.sortDirection = direction;
            Collections.sort(this.entries, new OrderComparator(sortBy, direction));
            notifyDataSetChanged();
        }

        /**
         * Rows are recycled through OrderRowHolder, so every field and background must be set again
         * on each call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final OrderRowHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.order_list_row, parent, false);

                holder = new OrderRowHolder();
                holder.mTableLine = convertView.findViewById(R.id.table_line);

                holder.mOrderNo = convertView.findViewById(R.id.order_no);
                holder.mOrderEndTime = convertView.findViewById(R.id.order_end_time);
                holder.mOrderTill = convertView.findViewById(R.id.order_till);
                holder.mOrderSvr = convertView.findViewById(R.id.order_svr);
                holder.mOrderTab = convertView.findViewById(R.id.order_tab);
                holder.mOrderTable = convertView.findViewById(R.id.order_table);
                holder.mOrderTotal = convertView.findViewById(R.id.order_total);

                convertView.setTag(holder);
            } else {
                holder = (OrderRowHolder) convertView.getTag();
            }

            Order order = entries.get(position);

            Calendar cal = Calendar.getInstance();
            // End time is stored in seconds; the long literal keeps the multiplication in long
            // arithmetic.
            cal.setTimeInMillis(order.getEndTime() * 1000L);
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE HH:mm", Locale.UK);
            // GMT is fixed here, so the weekday and time do not shift with the device's time zone.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

            holder.mOrderEndTime.setText(dateFormat.format(cal.getTime()));
            holder.mOrderNo.setText(String.valueOf(order.getOrderId()));
            holder.mOrderTill.setText(String.valueOf(order.getTillNo()));
            holder.mOrderSvr.setText(order.getServer());
            holder.mOrderTab.setText(order.getTabEvent());
            holder.mOrderTotal.setText(String.format(Locale.UK, "%.2f", order.getTotal()));
            // A table value of "0" shows as an empty cell; the else branch also clears text left
            // over in a recycled row.
            if (!order.getTable().equals("0")) {
                holder.mOrderTable.setText(String.valueOf(order.getTable()));
            }
            else {
                holder.mOrderTable.setText("");
            }

            // Remove any sort indicators
            for (int i = 0; i < holder.mTableLine.getChildCount(); i++) {
                holder.mTableLine.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
            }

            // Highlight the sort column
            holder.mTableLine.getChildAt(this.sortColumnIndex).setBackgroundColor(getResources().getColor(R.color.sort_column));

            return convertView;
        }
    }

    /**
     * Compares by subtracting the two getByIndex values for the column; with values 3 and 5, "asc"
     * returns -2 so o1 comes first, and any other direction returns 2 so o2 comes first.
     */
    public static class OrderComparator implements Comparator<Order> {
        private int column;
        private String direction;

        public OrderComparator(int column, String direction) {
            this.column = column;
            this.direction = direction;
        }

        @Override
        public int compare(Order o1, Order o2) {
            if ("asc".equals(this.direction)) {
                return o1.getByIndex(column) - o2.getByIndex(column);
            }
            else {
                return o2.getByIndex(column) - o1.getByIndex(column);
            }
        }
    }

    /**
     * Caches each row's view lookups on the row via setTag, so that recycled rows skip
     * findViewById.
     */
    static class OrderRowHolder {
        TextView mOrderEndTime;
        TextView mOrderNo;
        TextView mOrderSvr;
        TextView mOrderTab;
        TextView mOrderTable;
        TextView mOrderTill;
        TextView mOrderTotal;
        LinearLayout mTableLine;
    }
}
