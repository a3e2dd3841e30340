/*
 * Lets the user pick a booking of the type named in the intent and then either attach it or
 * confirm a room or event charge. bookingType (1 deposit, 2 room, 3 event credit) decides the
 * title, which header columns and row cells are hidden, and what the select button does. onCreate
 * queues a BookingInfoRequest for that type and runs it through RequestJanitor.
 * initializeBookingsList later fills the adapter and restores a saved pick by id. The adapter is
 * an inner, non-static class because getView reads this activity's bookingType.
 */
package co.uk.ralvavex.swooshapp;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import co.uk.ralvavex.swooshapp.api.BookingInfoRequest;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.api.TillRollStatusRequest;
import co.uk.ralvavex.swooshapp.dialogs.DialogChargeToEvent;
import co.uk.ralvavex.swooshapp.dialogs.DialogChargeToRoom;
import co.uk.ralvavex.swooshapp.model.Booking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BookingsActivity extends InsideBaseActivity {

    /**
     * Current pick; null until a row is tapped or the restored id is matched, and the select
     * button ignores clicks while it is null.
     */
    private Booking selectedBooking;
    /**
     * Id from saved state, matched against the list when it arrives; 0 means nothing to restore.
     */
    private int selectedBookingId;
    private ListView bookingsListView;
    private BookingsListAdapter bookingsAdapter;
    /**
     * Fixed for the activity's life, which keeps row layouts consistent when rows are recycled.
     */
    private int bookingType;
    private boolean refundMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookings);

        if (savedInstanceState != null) {
            // The default of 0 is the value initializeBookingsList treats as "no saved pick".
            selectedBookingId = savedInstanceState.getInt("selectedBookingId", 0);
        }

        bookingsListView = (ListView) findViewById(R.id.tabsList);
        bookingsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        bookingsAdapter = new BookingsListAdapter(
                this,
                new ArrayList<Booking>()
        );

        bookingsListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> a, View v, final int position, long id) {
                        // Each tap enables the select button, checks the row under single-choice
                        // mode and records the tapped Booking.
                        findViewById(R.id.buttonSelectBooking).setEnabled(true);
                        bookingsListView.setItemChecked(position, true);
                        selectedBooking = bookingsAdapter.getItem(position);
                    }
                }
        );

        bookingsListView.setAdapter(bookingsAdapter);

        final Bundle extras = getIntent().getExtras();
        // A missing extra gives 0, which later falls to the default (deposit) case.
        bookingType = extras.getInt("bookingType");
        refundMode = extras.getBoolean("refundMode",false);

        // Signed amount; the confirmation adds the sign by hand and formats only its magnitude.
        final double totalPayment = extras.getDouble("totalPayment");
        final String screenTitle;

        // Any value other than 1 to 3 takes the default branch: deposit title with every header
        // column left visible.
        switch (bookingType) {
            case 1:
                screenTitle = "Select a deposit booking";
                findViewById(R.id.headerRowBookingRoom).setVisibility(View.GONE);
                break;
            case 2:
                screenTitle = "Select a room booking";
                findViewById(R.id.headerRowBookingType).setVisibility(View.GONE);
                findViewById(R.id.headerRowBookingDeposit).setVisibility(View.GONE);
                break;
            case 3:
                screenTitle = "Select an event credit booking";
                findViewById(R.id.headerRowBookingRoom).setVisibility(View.GONE);
                findViewById(R.id.headerRowBookingDeposit).setVisibility(View.GONE);
                break;
            default:
                screenTitle = "Select a deposit booking";
        }
        TextView screen_title = (TextView) findViewById(R.id.bookingsScreenTitle);
        screen_title.setText(screenTitle);

        // The request carries the booking type, so only bookings of that kind are asked for.
        BookingInfoRequest request = new BookingInfoRequest(getApplicationContext(), this.bookingType);
        request.storeApiCall();

        // Runs the request stored just above; the list appears when initializeBookingsList is
        // called.
        RequestJanitor.getInstance().executeRequest(this);

        View cancel_button = findViewById(R.id.buttonCancelBookingSelection);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Plays the leave animation for this screen's exit instead of the default
                // transition.
                overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_end);
            }
        });

        View select_button = findViewById(R.id.buttonSelectBooking);
        select_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedBooking == null) {
                    return;
                }

                final FragmentManager fm = getSupportFragmentManager();
                final String sign = totalPayment < 0 ? "-" : "";
                String transaction_message = "Charge ";
                if (refundMode) {
                    transaction_message = "Refund ";
                }
                // Deposit bookings show no dialog. The booking id is sent as an "attach_booking"
                // TillRollStatusRequest, stored and then executed, and the message and sign built
                // above go unused.
                if (bookingType ==  1) {
                    final HashMap<String,Object> params = new HashMap<>();
                    params.put("bookingId", selectedBooking.getBookingId());
                    TillRollStatusRequest tillRollStatusRequest = new TillRollStatusRequest(params, "attach_booking",getApplicationContext());
                    tillRollStatusRequest.storeApiCall();
                    RequestJanitor.getInstance().executeRequest(BookingsActivity.this);
                } else if (bookingType == 2) {
                    DialogChargeToRoom alertDialog = new DialogChargeToRoom();
                    // Example: totalPayment 40 without refundMode gives "Charge £40.00 to", then
                    // the first and last name on the next line, then the room number and "?".
                    alertDialog.message = transaction_message + sign + "£" + String.format(Locale.UK, "%.2f", Math.abs(totalPayment))
                            + " to"+System.getProperty("line.separator")+selectedBooking.getFirstName()+" "+selectedBooking.getLastName()+System.getProperty("line.separator") + selectedBooking.getRoomNo() + "?";
                    alertDialog.bookingId = selectedBooking.getBookingId();
                    alertDialog.show(fm, "DialogChargeToRoom");
                } else if (bookingType == 3) {
                    DialogChargeToEvent alertDialog = new DialogChargeToEvent();
                    // Same layout as the room message, but the third line is the booking
                    // description instead of the room number.
                    alertDialog.message = transaction_message + sign + "£" + String.format(Locale.UK, "%.2f", Math.abs(totalPayment))
                            + " to"+System.getProperty("line.separator")+selectedBooking.getFirstName()+" "+selectedBooking.getLastName()+System.getProperty("line.separator") + selectedBooking.getBookingDesc() + "?";
                    alertDialog.bookingId = selectedBooking.getBookingId();
                    alertDialog.show(fm, "DialogChargeToEvent");
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only an actual pick is saved, so recreating the screen with nothing picked restores 0.
        if (selectedBooking != null) {
            outState.putInt("selectedBookingId", selectedBooking.getBookingId());
        }
    }

    /**
     * Hides the progress bar, then appends the bookings in the order received, or shows the
     * no-bookings notice for a null or empty list. A restored id then selects the first matching
     * booking and enables the select button; with no match the selection is left as it was.
     */
    public void initializeBookingsList(ArrayList<Booking> bookings) {
        final ProgressBar prog = (ProgressBar) findViewById(R.id.progressBookings);
        prog.setVisibility(View.GONE);
        if (bookings != null && bookings.size() > 0) {
            bookingsAdapter.bulkAddLines(bookings);
        } else {
            final View noBookings = findViewById(R.id.notificationNoBookings);
            noBookings.setVisibility(View.VISIBLE);
        }

        // Skipped when nothing was saved or the list is null; for an empty list the loop simply
        // finds nothing.
        if (selectedBookingId != 0 && bookings != null) {
            for (Booking a : bookings) {
                if (a.getBookingId() == selectedBookingId) {
                    findViewById(R.id.buttonSelectBooking).setEnabled(true);
                    selectedBooking = a;
                    return;
                }
            }
        }
    }

    /**
     * Caches a row's six TextViews in the row view's tag so recycled rows skip findViewById.
     */
    static class BookingRowHolder {
        TextView mRowBookingId;
        TextView mRowBookingType;
        TextView mRowBookingRoom;
        TextView mRowBookingLastName;
        TextView mRowBookingFirstName;
        TextView mRowBookingDeposit;
    }

    private class BookingsListAdapter extends BaseAdapter {

        /**
         * The same list passed to the constructor; bulkAddLines mutates it in place.
         */
        private ArrayList<Booking> bookingsLines;
        private LayoutInflater mInflater;

        public BookingsListAdapter(Context context, ArrayList<Booking> bookingsLines) {
            this.mInflater = LayoutInflater.from(context);
            this.bookingsLines = bookingsLines;
        }

        @Override
        public int getCount() {
            return bookingsLines.size();
        }

        @Override
        public Booking getItem(int position) {
            return bookingsLines.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, not booking ids.
            return position;
        }

        /**
         * Appends to the rows already present and then refreshes the list.
         */
        public void bulkAddLines(ArrayList<Booking> newBookings) {
            this.bookingsLines.addAll(newBookings);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookingRowHolder holder = null;
            // Inflates and builds a holder only when no recycled view is offered; a recycled view
            // carries its holder in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.bookings_row, parent, false);

                holder = new BookingRowHolder();

                holder.mRowBookingId = (TextView) convertView.findViewById(R.id.rowBookingId);
                holder.mRowBookingType = (TextView) convertView.findViewById(R.id.rowBookingType);
                holder.mRowBookingRoom = (TextView) convertView.findViewById(R.id.rowBookingRoom);
                holder.mRowBookingLastName = (TextView) convertView.findViewById(R.id.rowBookingLastName);
                holder.mRowBookingFirstName = (TextView) convertView.findViewById(R.id.rowBookingFirstName);
                holder.mRowBookingDeposit = (TextView) convertView.findViewById(R.id.rowBookingDeposit);

                convertView.setTag(holder);
            } else {

                holder = (BookingRowHolder) convertView.getTag();
            }

            // Cells are only ever set to GONE, never back to visible. Because bookingType never
            // changes, recycled rows already match. The default case hides nothing, matching the
            // fully visible header.
            switch (bookingType) {
                case 1:
                    holder.mRowBookingRoom.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.mRowBookingType.setVisibility(View.GONE);
                    holder.mRowBookingDeposit.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.mRowBookingRoom.setVisibility(View.GONE);
                    holder.mRowBookingDeposit.setVisibility(View.GONE);
                    break;
                default:
            }

            holder.mRowBookingId.setText(String.valueOf(bookingsLines.get(position).getBookingId()));
            holder.mRowBookingType.setText(String.valueOf(bookingsLines.get(position).getBookingDesc()));
            // A null or empty room number shows "-" instead.
            if (!TextUtils.isEmpty(bookingsLines.get(position).getRoomNo())) {
                holder.mRowBookingRoom.setText(String.valueOf(bookingsLines.get(position).getRoomNo()));
            } else {
                holder.mRowBookingRoom.setText("-");
            }

            holder.mRowBookingLastName.setText(bookingsLines.get(position).getLastName());
            holder.mRowBookingFirstName.setText(bookingsLines.get(position).getFirstName());
            // Locale.UK with two decimals, e.g. a deposit of 25.5 shows "25.50".
            holder.mRowBookingDeposit.setText(String.format(Locale.UK,"%.2f",bookingsLines.get(position).getDepositValue()));
            return convertView;
        }
    }
}
