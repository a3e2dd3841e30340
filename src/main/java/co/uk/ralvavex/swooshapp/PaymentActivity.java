/*
 * Runs the payment screen of a till sale or refund. It sizes the screen from stored height
 * percentages, queues a "start" media request, and then takes amounts from a digit keypad, fast
 * cash keys or a field prefilled with the amount due, sending each one as a media request or
 * passing card amounts to an external payment app. updatePaymentList, which is also used on
 * restore, moves the status to STARTED, shows the form and refreshes the list and totals. Card
 * results come back through onActivityResult and are sent on as media id 99. In refund mode the
 * signs of entered amounts and of the checks are flipped.
 */
package co.uk.ralvavex.swooshapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.uk.ralvavex.swooshapp.api.ConfirmPaymentRequest;
import co.uk.ralvavex.swooshapp.api.MediaRequest;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.api.TillRollStatusRequest;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.dialogs.DialogPaymentConfirmation;
import co.uk.ralvavex.swooshapp.model.Payment;
import co.uk.ralvavex.swooshapp.model.Server;
import co.uk.ralvavex.swooshapp.model.TillRoll;
import co.uk.ralvavex.swooshapp.paymentproviders.PaymentProvider;
import co.uk.ralvavex.swooshapp.paymentproviders.PaymentProviderFactory;
import co.uk.ralvavex.swooshapp.paymentproviders.PaymentResponse;

import io.sentry.Sentry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;
import org.parceler.Parcels;

public class PaymentActivity extends InsideBaseActivity {

    /**
     * Media id used by the cash button and by all four fast keys; it is refused in both
     * addPaymentMethod overloads when cash is disabled.
     */
    public static final int CASH_MEDIA_ID = 1;
    /**
     * Comes from the launching intent, is replaced from the saved state on restore, and is handed
     * back to the caller when the screen closes through cancelPayment.
     */
    TillRoll currentTillRoll;
    public DialogPaymentConfirmation dialogPaymentConfirmation;
    protected PaymentListAdapter paymentAdapter;
    private EditText paymentAmount;
    PaymentProvider paymentProvider;
    private double totalDue;
    private TextView totalDueTextView;
    private double totalPayments;
    private TextView totalPaymentsTextView;
    private double totalSales;
    private TextView totalSalesTextView;
    private boolean refundMode = false;
    /**
     * Limit, in characters, on the amount field. Eight digits of pence give "999999.99" and a
     * refund's seven digits give "-99999.99", and both fill all nine places.
     */
    private final int maxLength = 9;
    private Boolean forcePaymentEntry = false;
    private Boolean preventOverPayment = false;
    private Boolean logPaymentEvents = false;
    private Boolean disableCashPayments = false;

    /**
     * Saved and restored across re-creation, so that a re-created screen neither restarts nor
     * forgets a payment session already under way.
     */
    PaymentStatus paymentProcessStarted = PaymentStatus.STOPPED;

    /**
     * Set to a new random id at each card attempt and sent as a Sentry tag, so that the events of
     * one attempt can be grouped. It keeps "none" until the first attempt.
     */
    String cardPaymentId = "none";

    /**
     * Digits typed on the keypad, read as pence. It is emptied by the clear button and by each
     * updatePaymentList, so the first key after a refresh replaces the prefilled amount due
     * instead of adding to it.
     */
    private StringBuilder insertedNumbers = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        paymentProcessStarted = PaymentStatus.STOPPED;

        showPaymentContainer(false);

        SQLiteDAO sqLiteDAO = new SQLiteDAO(this);

        // Each setting is on only when its stored value is exactly "Y"; a missing or other value
        // leaves it off.
        forcePaymentEntry = "Y".equals(sqLiteDAO.getSettingValue("FORCEPAYMENTENTRY"));
        preventOverPayment = "Y".equals(sqLiteDAO.getSettingValue("PREVENTOVERPAYMENT"));
        logPaymentEvents = "Y".equals(sqLiteDAO.getSettingValue("EVOPAXLOGPAYMENTEVENTS"));
        disableCashPayments = "Y".equals(sqLiteDAO.getSettingValue("DISABLECASHPAYMENTS"));

        Bundle extras = getIntent().getExtras();
        refundMode = (extras != null && extras.getBoolean("refundMode"));
        currentTillRoll = Parcels.unwrap(extras.getParcelable("currentTillRoll"));


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = Math.round(getResources().getDimension(resourceId));
        }
        // Integer.parseInt throws NumberFormatException if either option is missing or not
        // numeric, so both options must hold whole percentages.
        int poFuncHeightPercent = Integer.parseInt(sqLiteDAO.getOption("poFuncHeight"));
        int lsFuncHeightPercent = Integer.parseInt(sqLiteDAO.getOption("lsFuncHeight"));
        int trainingModeWidth = 0;


        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int fragmentWidth = size.x;
            // Integer arithmetic: with a height of 1200, a status bar of 50 and 40 percent, this
            // gives 1150 * 40 / 100 = 460 px for the function keys.
            int fragmentHeight = Math.round((size.y - statusBarHeight) * lsFuncHeightPercent / 100);

            // The training banner's target width is the height left under the function keys, less
            // two header heights, because the banner is sized to that span.
            trainingModeWidth = size.y - fragmentHeight - statusBarHeight - (getResources().getDimensionPixelSize(R.dimen.header_height) * 2);


            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.function_keys_container).getLayoutParams();
            params.height = fragmentHeight;
            findViewById(R.id.function_keys_container).setLayoutParams(params);

            // These sizes are stored before the function-keys fragment is added and committed
            // below.
            functionsFragmentWidth = fragmentWidth;
            functionsFragmentHeight = fragmentHeight;
        } else {
            int fragmentWidth = size.x;
            int fragmentHeight = Math.round((size.y - statusBarHeight) * poFuncHeightPercent / 100);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.function_keys_container).getLayoutParams();
            params.height = fragmentHeight;
            findViewById(R.id.function_keys_container).setLayoutParams(params);


            // In portrait the height left under the keys is split evenly between the payment list
            // and the keypad. The division is integer division, so 1200 - 50 - 460 = 690 gives 345
            // each, and an odd remainder loses a pixel.
            int containersHeight = Math.round((size.y - statusBarHeight - fragmentHeight) / 2);

            trainingModeWidth = containersHeight - (getResources().getDimensionPixelSize(R.dimen.header_height) * 2);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) findViewById(R.id.paymentListContainer).getLayoutParams();
            params2.height = containersHeight;
            findViewById(R.id.paymentListContainer).setLayoutParams(params2);

            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) findViewById(R.id.paymentKeyboardContainer).getLayoutParams();
            params3.height = containersHeight;
            findViewById(R.id.paymentKeyboardContainer).setLayoutParams(params3);


            functionsFragmentWidth = fragmentWidth;
            functionsFragmentHeight = fragmentHeight;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction;
        Fragment fragmentFunctionKeys = new FragmentFunctionKeys();
        fragmentTransaction = fragmentManager.beginTransaction();
        // added unless the screen is re-created and the fragment manager gave its fragment back
        if (fragmentManager.findFragmentByTag("fragmentFunctionKeys") == null)
            fragmentTransaction.add(R.id.function_keys_container, fragmentFunctionKeys, "fragmentFunctionKeys");
        fragmentTransaction.commit();

        paymentAmount = ((EditText) findViewById(R.id.paymentAmount));
        paymentAmount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        paymentAmount.setSelected(true);
        totalSalesTextView = (TextView) findViewById(R.id.salesTotalAmount);
        totalPaymentsTextView = (TextView) findViewById(R.id.totalPaymentsAmount);
        totalDueTextView = (TextView) findViewById(R.id.amountDueAmount);
        TextView trainingModeTextView = (TextView) findViewById(R.id.training_mode);

        String serverDetails = sqLiteDAO.getOption("server_details");
        sqLiteDAO.close();
        // If the stored server details cannot be parsed, the error is printed, server stays null
        // and the training banner stays hidden.
        ObjectMapper om = new ObjectMapper();
        Server server = null;
        try {
            server = om.readValue(serverDetails, Server.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (server != null && server.isTraining()) {
            trainingModeTextView.setVisibility(View.VISIBLE);


            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait the banner is tilted, and then its text size is fitted to the
                // computed width by correctWidth.
                trainingModeTextView.setRotation(340f);
            }

            correctWidth(trainingModeTextView, trainingModeWidth);
        }


        ListView paymentList = (ListView) findViewById(R.id.paymentList);
        // Keeps the list scrolled to its newest line whenever lines are added.
        paymentList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // The adapter starts empty, and updatePaymentList uses an empty adapter as the sign of the
        // first refresh.
        paymentAdapter = new PaymentListAdapter(this, new ArrayList<>());

        paymentList.setAdapter(paymentAdapter);
        findViewById(R.id.btnPaymentAmountClear).setOnClickListener(view -> {
            insertedNumbers.setLength(0);
            paymentAmount.setText("");
        });

        findViewById(R.id.btnCancelPayment).setOnClickListener(view -> cancelPayment());

        findViewById(R.id.btnPaymentCash).setOnClickListener(view -> addPaymentMethod(CASH_MEDIA_ID));

        findViewById(R.id.btnConfirmPayment).setOnClickListener(view -> confirmPayment());

        if (savedInstanceState != null) {
            paymentProcessStarted = (PaymentStatus) savedInstanceState.getSerializable("paymentProcessStarted");
            // The card payment app may answer a screen re-created while it was in front, so the
            // provider that reads its answer is found again as makeCardPayment found it.
            paymentProvider = PaymentProviderFactory.resolve(getApplicationContext(), new HashMap<String, String>() {{
                put("refund", String.valueOf(refundMode));
            }});


            // Only a session that had already started restores its lines and totals. The values
            // are saved in any status, but are used only here.
            if (paymentProcessStarted == PaymentStatus.STARTED) {
                ArrayList<Payment> savedPaymentList = Parcels.unwrap(savedInstanceState.getParcelable("paymentList"));

                totalSales = savedInstanceState.getDouble("totalSales");
                totalPayments = savedInstanceState.getDouble("totalPayments");
                totalDue = savedInstanceState.getDouble("totalDue");
                currentTillRoll = Parcels.unwrap(savedInstanceState.getParcelable("currentTillRoll"));

                // Going through updatePaymentList also sets the status to STARTED and repaints the
                // totals, the labels and the amount field.
                updatePaymentList(savedPaymentList, totalSales, totalPayments, totalDue
                );
            }
        }

        // The status is moved to PENDING before the start request is queued. A screen re-created
        // while that request is out is saved as PENDING, so it takes neither branch and sends no
        // second start.
        if (paymentProcessStarted == PaymentStatus.STOPPED) {
            paymentProcessStarted = PaymentStatus.PENDING;

            HashMap<String, Object> params = new HashMap<>();

            MediaRequest request = new MediaRequest(getApplicationContext(), params, "start");
            // Each request in this class is first stored and then run through the janitor with
            // this activity.
            request.storeApiCall();
            RequestJanitor.getInstance().executeRequest(this);
        } else if (paymentProcessStarted == PaymentStatus.STARTED) {
            showPaymentContainer(true);
        }

        // Disabling the buttons is backed by checks in fastKeyPayment and addPaymentMethod, which
        // refuse cash even if they are reached another way.
        if (disableCashPayments) {
            findViewById(R.id.btnPaymentCash).setEnabled(false);
            findViewById(R.id.btnFastKey1).setEnabled(false);
            findViewById(R.id.btnFastKey2).setEnabled(false);
            findViewById(R.id.btnFastKey3).setEnabled(false);
            findViewById(R.id.btnFastKey4).setEnabled(false);
        }

    }

    /**
     * The form is made INVISIBLE, not GONE, so it keeps its layout space while the progress view
     * covers the wait.
     */
    private void showPaymentContainer(boolean show) {
        findViewById(R.id.payment_container).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.progress).setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * The adapter's own list is wrapped, so the lines saved are the lines on screen at that
     * moment.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putSerializable("paymentProcessStarted", paymentProcessStarted);

        outState.putParcelable("paymentList", Parcels.wrap(paymentAdapter.getPaymentLines()));
        outState.putDouble("totalSales", totalSales);
        outState.putDouble("totalPayments", totalPayments);
        outState.putDouble("totalDue", totalDue);
        outState.putParcelable("currentTillRoll", Parcels.wrap(currentTillRoll));


        super.onSaveInstanceState(outState);

    }

    /**
     * Back is sent through cancelPayment instead of closing the screen, so a started session is
     * cancelled through the server first.
     */
    @Override
    public void onBackPressed() {
        cancelPayment();
    }

    /**
     * Once a session has STARTED, cancelling only queues a "cancel_payment" request. In STOPPED or
     * PENDING the screen closes at once with RESULT_OK and the till roll, which was put in the
     * result intent first.
     */
    public void cancelPayment() {
        if (paymentProcessStarted == PaymentStatus.STARTED) {
            HashMap<String, Object> params = new HashMap<>();
            TillRollStatusRequest request = new TillRollStatusRequest(params, "cancel_payment", getApplicationContext());
            request.storeApiCall();
            RequestJanitor.getInstance().executeRequest(this);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("currentTillRoll", Parcels.wrap(currentTillRoll));
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.animation_leave_start, R.anim.animation_leave_end);
        }
    }

    /**
     * Keypad handler that builds the amount in pence. Pressing 1, 2, 5 gives "125", shown as
     * "1.25", or as "-1.25" in refund mode.
     */
    public void composePaymentAmount(View view) {

        // Eight digits is the full limit outside refund mode, so further keys return before they
        // are looked up.
        if (insertedNumbers.length() == 8) {
            return;
        }


        // A view with none of the keypad ids leaves the digit empty, and the amount is shown again
        // unchanged.
        String newDigit = "";
        int id = view.getId();
        if (id == R.id.btnPaymentNo1) {
            newDigit = "1";
        } else if (id == R.id.btnPaymentNo2) {
            newDigit = "2";
        } else if (id == R.id.btnPaymentNo3) {
            newDigit = "3";
        } else if (id == R.id.btnPaymentNo4) {
            newDigit = "4";
        } else if (id == R.id.btnPaymentNo5) {
            newDigit = "5";
        } else if (id == R.id.btnPaymentNo6) {
            newDigit = "6";
        } else if (id == R.id.btnPaymentNo7) {
            newDigit = "7";
        } else if (id == R.id.btnPaymentNo8) {
            newDigit = "8";
        } else if (id == R.id.btnPaymentNo9) {
            newDigit = "9";
        } else if (id == R.id.btnPaymentNo00) {
            newDigit = "00";
        } else if (id == R.id.btnPaymentNo0) {
            newDigit = "0";
        }

        // Past the cap too: the "00" key at seven digits, or an eighth digit of a refund, whose
        // minus sign takes a place in maxLength.
        if (insertedNumbers.length() + newDigit.length() > (refundMode ? 7 : 8)) {
            return;
        }

        insertedNumbers.append(newDigit);
        // Leading zeros parse harmlessly: "00" then "5" gives "005", which is 0.05.
        double amount = Double.parseDouble(insertedNumbers.toString()) / 100;
        amount = refundMode ? amount * -1 : amount;
        // Locale.UK keeps a dot as the decimal point, so the field can later be read back with
        // Double.parseDouble.
        paymentAmount.setText(String.format(Locale.UK, "%.2f", amount));

    }

    /**
     * Fast keys pay a fixed cash sum of 5, 10, 20 or 50 directly, without using the amount field
     * or the keypad digits.
     */
    public void fastKeyPayment(View view) {

        if (disableCashPayments) {
            return;
        }

        int fastKeyPressedCash = 0;
        int id = view.getId();
        if (id == R.id.btnFastKey1) {
            fastKeyPressedCash = 5;
        } else if (id == R.id.btnFastKey2) {
            fastKeyPressedCash = 10;
        } else if (id == R.id.btnFastKey3) {
            fastKeyPressedCash = 20;
        } else if (id == R.id.btnFastKey4) {
            fastKeyPressedCash = 50;
        }

        // Refunds pay out, so the sum is negated: the 20 key sends -20 in refund mode.
        addPaymentMethod(CASH_MEDIA_ID, refundMode ? fastKeyPressedCash * -1 : fastKeyPressedCash);

    }

    /**
     * Pays the amount in the field with the given media. An empty field or an amount of zero sends
     * nothing.
     */
    public void addPaymentMethod(long paymentMediaId) {

        //is disabled?
        if (disableCashPayments && paymentMediaId == CASH_MEDIA_ID) {
            return;
        }

        if (!TextUtils.isEmpty(paymentAmount.getText().toString()) && Double.parseDouble(paymentAmount.getText().toString()) != 0) {
            addPaymentMethod(paymentMediaId, Double.parseDouble(paymentAmount.getText().toString()));
        }

    }

    /**
     * Sends one payment of the given signed value. Media id 99 takes the card route through
     * makeCardPayment, and every other id is queued as a "media" request.
     */
    public void addPaymentMethod(long paymentMediaId, double value) {


        boolean hasOverPaid = false;
        // The running total is rounded to whole pence so that float drift, such as 0.1 + 0.2,
        // cannot make an exact payment look like an overpayment.
        double roundedTotalPayments = Math.round((totalPayments + value) * 100);
        roundedTotalPayments = roundedTotalPayments / 100;
        // In a sale with totalSales 10.00 and totalPayments 6.00, a value of 5.00 gives 11.00 >
        // 10.00, which is an overpayment. In a refund, -6.00 plus -5.00 gives -11.00 < -10.00,
        // which is also an overpayment.
        if ((roundedTotalPayments > totalSales && !refundMode) || (roundedTotalPayments < totalSales && refundMode)) {
            hasOverPaid = true;
        }

        if (paymentMediaId == 99) {
            // The overpayment block applies only to card payments. For other media, hasOverPaid is
            // computed but does not stop the request.
            if (preventOverPayment && hasOverPaid) {
                TypedValue outValue = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.alertDialogIcon, outValue, true);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Payment amount is greater than outstanding balance.")
                        .setNegativeButton(android.R.string.ok, (dialog, id) -> {
                            // Nothing happens.
                        })
                        .setIcon(outValue.resourceId)
                        .setTitle("An error occurred");
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                makeCardPayment(value);
            }
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("mediaId", paymentMediaId);
            params.put("value", value);

            MediaRequest request = new MediaRequest(getApplicationContext(), params, "media");
            request.storeApiCall();
            RequestJanitor.getInstance().executeRequest(this);

        }

    }

    /**
     * Sends the amount in the field to a named custom endpoint as a "custom" media request. As in
     * addPaymentMethod, an empty field or zero sends nothing.
     */
    public void addCustomPaymentMethod(String customEndpoint) {

        if (!TextUtils.isEmpty(paymentAmount.getText().toString()) && Double.parseDouble(paymentAmount.getText().toString()) != 0) {
            double value = Double.parseDouble(paymentAmount.getText().toString());


            HashMap<String, Object> params = new HashMap<>();
            params.put("value", value);
            params.put("customEndpoint", customEndpoint);

            MediaRequest request = new MediaRequest(getApplicationContext(), params, "custom");
            request.storeApiCall();
            RequestJanitor.getInstance().executeRequest(this);


        }

    }

    /**
     * Replaces the list and all three totals and marks the session STARTED, showing the form the
     * first time. A null list is shown as empty.
     */
    public void updatePaymentList(ArrayList<Payment> paymentLines, double totalSales, double totalPayments, double totalDue) {

        ArrayList<Payment> lines = paymentLines;
        if (lines == null) {
            lines = new ArrayList<>();
        }

        if (paymentProcessStarted != PaymentStatus.STARTED) {
            paymentProcessStarted = PaymentStatus.STARTED;
            showPaymentContainer(true);
        }
        // Read before the lines are replaced, so it is true only on the first fill of an empty
        // list.
        boolean force = paymentAdapter.getCount() == 0;


        paymentAdapter.updateLines(lines);
        insertedNumbers.setLength(0);

        this.totalSales = totalSales;
        this.totalPayments = totalPayments;
        this.totalDue = totalDue;

        // The field is left empty when nothing remains due: a sale with totalDue <= 0, or a refund
        // with totalDue >= 0. With forcePaymentEntry on, it is also left empty on the first fill,
        // so the cashier has to type the amount.
        if (
                (totalSales < 0 && totalDue >= 0)
                        || (totalSales >= 0 && totalDue <= 0)
                        || (force && forcePaymentEntry)
        ) {
            paymentAmount.setText("");
        } else {
            // Otherwise the amount due is prefilled. With sales of 20.00 and payments of 5.00, the
            // field shows "15.00", ready to be paid with one tap of a media button.
            paymentAmount.setText(String.format(Locale.UK, "%.2f", totalDue));
        }
        totalSalesTextView.setText(String.format(Locale.UK, "%.2f", totalSales));
        totalPaymentsTextView.setText(String.format(Locale.UK, "%.2f", totalPayments));
        // Outside refund mode a negative amount due is change owed; in refund mode amounts due are
        // negative. Its magnitude is shown through Math.abs below.
        if (totalDue < 0 && !refundMode) {
            ((TextView) findViewById(R.id.amountDueLabel)).setText("Change");
        } else {
            ((TextView) findViewById(R.id.amountDueLabel)).setText("Amount Due");
        }

        // Confirm is enabled once payments cover the sale, or, in a refund, once they reach the
        // negative total.
        if ((totalPayments >= totalSales && !refundMode) || (totalPayments <= totalSales && refundMode)) {
            findViewById(R.id.btnConfirmPayment).setEnabled(true);
        }

        totalDueTextView.setText(String.format(Locale.UK, "%.2f", Math.abs(totalDue)));

    }


    /**
     * Adapter for the payment rows. It owns the list it was given, which updateLines refills in
     * place.
     */
    private static class PaymentListAdapter extends BaseAdapter {

        private final ArrayList<Payment> paymentLines;
        private final LayoutInflater mInflater;

        public PaymentListAdapter(Context context, ArrayList<Payment> paymentLines) {
            mInflater = LayoutInflater.from(context);
            this.paymentLines = paymentLines;
        }

        /**
         * Returns the live list itself, which onSaveInstanceState wraps for saving.
         */
        public ArrayList<Payment> getPaymentLines() {
            return paymentLines;
        }

        @Override
        public int getCount() {
            return paymentLines.size();
        }

        @Override
        public Payment getItem(int position) {
            return paymentLines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The list is cleared and refilled in place rather than swapped, because the field is
         * final and shared with getPaymentLines.
         */
        public void updateLines(ArrayList<Payment> lines) {
            paymentLines.clear();
            paymentLines.addAll(lines);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PaymentRowHolder holder;

            // Recycled row views keep their holder in the tag, so findViewById runs once per
            // inflated row and not on each scroll.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_payment_list, parent, false);
                holder = new PaymentRowHolder();
                holder.paymentMethod = (TextView) convertView.findViewById(
                        R.id.paymentMethod);
                holder.paymentMethodAmount = (TextView) convertView.findViewById(
                        R.id.paymentMethodAmount);

                convertView.setTag(holder);
            } else {

                holder = (PaymentRowHolder) convertView.getTag();
            }

            holder.paymentMethod.setText(paymentLines.get(position).getDesc());


            // Each amount is shown to two decimals, with its sign.
            holder.paymentMethodAmount.setText(String.format(Locale.UK, "%.2f", paymentLines.get(position).getValue()));
            return convertView;
        }
    }


    /**
     * Steps the text size one pixel at a time until the measured width of the text meets
     * desiredWidth, and then applies that size in pixels.
     */
    public void correctWidth(TextView textView, int desiredWidth) {

        // Create a paint object for measuring the text
        Paint textPaint = new Paint();

        // Initialize a new Rect instance to hold the TextView text bounds
        Rect textBounds = new Rect();

        textPaint.setTypeface(textView.getTypeface());

        // Initialize a variable to hold text font size
        float textSize = textView.getTextSize();

        // Update the paint's text size
        textPaint.setTextSize(textSize);

        // Get the TextView text
        String textContent = textView.getText().toString();

        // Get the TextView text bounds in specific Rect instance
        textPaint.getTextBounds(
                textContent, // Text content
                0, // Starting index
                textContent.length(), // Ending index
                textBounds // Rect to hold the bounds
        );

        // Grow or shrink the text size until the text bounds match the desired width

        if (textBounds.width() < desiredWidth) {
            // Growth stops at the first size whose width reaches the target, so the result can be
            // up to one step wider than desiredWidth.
            while (textBounds.width() < desiredWidth) {
                // Increase the text size
                textSize++;

                // Update the paint's text size for new bounds measurement
                textPaint.setTextSize(textSize);

                // Measuring again the new text bounds
                textPaint.getTextBounds(textContent, 0, textContent.length(), textBounds);
            }
        } else {
            // Shrinking stops at the first size at or below the target, and a text that already
            // fits exactly is left unchanged.
            while (textBounds.width() > desiredWidth) {
                // Decrease the text size
                textSize--;

                // Update the paint's text size for new bounds measurement
                textPaint.setTextSize(textSize);

                // Measuring again the new text bounds
                textPaint.getTextBounds(textContent, 0, textContent.length(), textBounds);
            }
        }

        // Finally, update the text view text size to match text view width on screen
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * The totals and the refund flag are copied into the dialog when it opens, so later changes to
     * them do not reach it.
     */
    public void displayConfirmationDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        dialogPaymentConfirmation = new DialogPaymentConfirmation();
        dialogPaymentConfirmation.totalPayments = totalPayments;
        dialogPaymentConfirmation.totalDue = totalDue;
        dialogPaymentConfirmation.refundMode = refundMode;
        dialogPaymentConfirmation.show(fragmentManager, "PaymentConfirmationDialog");
    }

    /**
     * Resolves a card provider from the amount and the refund flag, both passed as strings; for
     * example, 12.5 becomes "12.5". It then starts the provider's app for a result.
     */
    public void makeCardPayment(double amount) {
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("amount", String.valueOf(amount));
            put("refund", String.valueOf(refundMode));
        }};

        paymentProvider = PaymentProviderFactory.resolve(getApplicationContext(), params);

        // A null provider means no card route is available here, so an error is shown and nothing
        // is started.
        if (paymentProvider == null) {
            showErrorMessage("An error occurred", "This device doesn't support card payments.");
            return;
        }

        try {

            // A new id for each attempt is set as a Sentry tag before anything is logged, so the
            // events of this attempt share the tag.
            cardPaymentId = UUID.randomUUID().toString();
            Sentry.configureScope(scope -> scope.setTag("cardPaymentId", cardPaymentId));

            if (logPaymentEvents) {
                Sentry.captureMessage("payment-started");

            }

            // onActivityResult takes only this request code as the card result.
            startActivityForResult(paymentProvider.getIntent(), 1);
            overridePendingTransition(R.anim.animation_enter_start, R.anim.animation_enter_end);
        } catch (ActivityNotFoundException anfe) {
            showErrorMessage("An error occurred", "This device doesn't support card payments.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than the card request's code 1 is left to the superclass.
        if (requestCode != 1) {
            return;
        }

        Sentry.configureScope(scope -> scope.setTag("result_code", "" + resultCode));
        Sentry.configureScope(scope -> scope.setTag("cardPaymentId", cardPaymentId));

        // A cancelled result or one without data shows nothing to the user, and only the finish
        // event is logged.
        if (resultCode == RESULT_OK && data != null) {
            PaymentResponse paymentResponse = paymentProvider.parseResponse(data);

            Sentry.configureScope(scope -> scope.setTag("payment_result", paymentResponse.getResult()));

            if (paymentResponse.isSuccessful()) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("mediaId", 99);
                params.put("authCode", paymentResponse.getAuthorizationCode());
                params.put("cardScheme", paymentResponse.getCardBrandName());

                String cardNumber = paymentResponse.getMaskedCardNumber();
                // Only the last four characters of the masked card number are sent, and a shorter
                // or null value sends none.
                if (cardNumber != null && cardNumber.length() >= 4) {
                    cardNumber = cardNumber.substring(cardNumber.length() - 4);
                    params.put("cardNumber", cardNumber);
                }

                String gratuity = paymentResponse.getTipAmount();
                double gratuityPence = 0;
                if (gratuity != null && !gratuity.isEmpty()) {
                    // The tip comes as pence, and only a positive tip is sent, converted to
                    // pounds: "200" is sent as 2.0.
                    gratuityPence = Double.parseDouble(gratuity);


                    if (gratuityPence > 0) {
                        params.put("gratuity", gratuityPence / 100);
                    }
                }

                String amount = paymentResponse.getTransactionAmount();
                double amountPence = 0;


                // The amount in the terminal currency is preferred. The plain transaction amount
                // is used when the terminal amount is missing or parses to zero.
                String terminalAmount = paymentResponse.getTransactionAmountInTerminalCurrency();
                if (terminalAmount != null && !terminalAmount.isEmpty()) {
                    amountPence = Double.parseDouble(terminalAmount);
                }

                if (amountPence == 0 && amount != null && !amount.isEmpty()) {
                    amountPence = Double.parseDouble(amount);
                }


                // The tip is taken out of the amount recorded against the sale. A terminal amount
                // of "1250" with a tip of "200" gives (1250 - 200) / 100 = 10.50, or -10.50 in
                // refund mode.
                params.put("value", ((amountPence - gratuityPence) / 100) * (!refundMode ? 1 : -1));


                Sentry.configureScope(scope -> scope.setTag("params", params.toString()));

                if (logPaymentEvents) {
                    Sentry.captureMessage("finish-payment-process");
                }

                MediaRequest request = new MediaRequest(getApplicationContext(), params, "media");
                request.storeApiCall();
                RequestJanitor.getInstance().executeRequest(this);

            } else {
                if (logPaymentEvents) {
                    Sentry.captureMessage("finish-payment-process");
                }
                // A declined or failed payment shows an error, with the provider's message added
                // when there is one, and sends no request.
                String errorMessage = paymentResponse.getErrorMessage();
                showErrorMessage(
                        "Payment error",
                        "There was an issue with the card payment."
                                + (errorMessage != null ? " " + errorMessage : "")
                );
            }

        } else {
            if (logPaymentEvents) {
                Sentry.captureMessage("finish-payment-process");
            }
        }
    }

    /**
     * Shows a simple alert with the theme's alert icon, whose only button closes it.
     */
    public void showErrorMessage(String title, String message) {
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.alertDialogIcon, outValue, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(outValue.resourceId)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(android.R.string.ok, (dialog, id) -> {
                    // Nothing happens.
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks the server to confirm the payments, using the same store-then-execute order as the
     * other requests.
     */
    private void confirmPayment() {
        ConfirmPaymentRequest confirmPaymentRequest = new ConfirmPaymentRequest(this);
        confirmPaymentRequest.storeApiCall();
        RequestJanitor.getInstance().executeRequest(this);
    }

    static class PaymentRowHolder {
        TextView paymentMethod;
        TextView paymentMethodAmount;
    }

    /**
     * STOPPED is the initial status, PENDING is set while the start request is out, and STARTED is
     * set once updatePaymentList has run. cancelPayment and onCreate branch on these values.
     */
    private enum PaymentStatus {
        STOPPED,
        PENDING,
        STARTED
    }
}
