/*
 * Shows the result of a payment, first as a progress view and then as the tendered and change
 * amounts once changeStatus supplies them. When totalPayments is negative, the labels and signs
 * are flipped. The OK button only closes the dialog after setPaymentConfirmed(true), and closing a
 * confirmed payment opens the login screen with a logout flag, clearing the task. changeStatus
 * also reads settings that may start an auto-dismiss timer and, once per dialog instance, an
 * automatic receipt print. Amounts and flags go into the saved state, so a recreated dialog
 * rebuilds the filled-in view directly.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import co.uk.ralvavex.swooshapp.BaseActivity;
import co.uk.ralvavex.swooshapp.LoginActivity;
import co.uk.ralvavex.swooshapp.R;
import co.uk.ralvavex.swooshapp.api.FetchBillRequest;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;

import java.util.HashMap;
import java.util.Locale;

public class DialogPaymentConfirmation extends DialogFragment {

    public boolean refundMode = false;
    public double totalPayments;
    public double totalDue;
    private boolean paymentConfirmed = false;
    /**
     * Seconds before auto-dismiss, read from the change_timeout option; zero or less means no
     * timer.
     */
    private long changeTimeout;
    private double change;
    private double tendered;
    /**
     * Set on recreation, where changeStatus runs again: the receipt was printed the first time.
     */
    private boolean recreated = false;
    /**
     * The handler's callbacks are cleared in dismiss and onSaveInstanceState, so a pending timer
     * does not outlive a closed or saved dialog.
     */
    private final Handler handler = new Handler();
    /**
     * Calls this class's dismiss, so a timed-out confirmed payment also goes to the login screen.
     * The isShowing check skips a dialog that is already gone.
     */
    private final Runnable autoDismissRunnable = () -> {
        if (getDialog() != null && getDialog().isShowing()) {
            dismiss();
        }
    };
    private View paymentDialogView;

    public void setPaymentConfirmed(boolean paymentConfirmed) {
        this.paymentConfirmed = paymentConfirmed;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        paymentDialogView = inflater.inflate(R.layout.dialog_payment_confirm, null);

        if (savedInstanceState != null) {
            refundMode = savedInstanceState.getBoolean("refundMode", false);
            paymentConfirmed = savedInstanceState.getBoolean("paymentConfirmed", false);
            totalPayments = savedInstanceState.getDouble("totalPayments", 0.00);
            totalDue = savedInstanceState.getDouble("totalDue", 0.00);
            change = savedInstanceState.getDouble("change", 0.00);
            tendered = savedInstanceState.getDouble("tendered", 0.00);
            recreated = true;
            // Needs paymentDialogView inflated above, since changeStatus fills its rows. It also
            // restores totalPayments before the refund-label check below reads it.
            changeStatus(change, tendered);
        } else {
            // show progress until the payment details arrive via changeStatus
            paymentDialogView.findViewById(R.id.payment_dialog_row_1).setVisibility(View.GONE);
            paymentDialogView.findViewById(R.id.payment_dialog_row_2).setVisibility(View.GONE);
            paymentDialogView.findViewById(R.id.progress_payment_confirm).setVisibility(View.VISIBLE);
        }


        // A negative total marks a refund: for example, totalPayments of -12.50 relabels the rows
        // "Refunded" and "Received".
        if (this.totalPayments < 0) {
            ((TextView) paymentDialogView.findViewById(R.id.payment_tendered_label)).setText("Refunded");
            ((TextView) paymentDialogView.findViewById(R.id.payment_change_label)).setText("Received");
        }

        builder.setView(paymentDialogView);
        // The empty listener only makes the builder add the button. Its real click handler is set
        // in onStart.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // Because the dialog is not cancelable, back presses and outside touches do nothing; only
        // OK or the timer closes it.
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        final AlertDialog dialog = (AlertDialog) getDialog();

        if (dialog != null) {
            // Replacing the listener on the shown dialog stops AlertDialog from closing on every
            // click. Until the payment is confirmed, a click does nothing.
            Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paymentConfirmed) {
                        dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        // If the host is finishing or destroyed, neither the login screen nor the dismiss happens,
        // though the timer has already been cleared.
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            if (paymentConfirmed) {
                Intent gotoLogin = new Intent(getActivity(), LoginActivity.class);
                gotoLogin.putExtra("logout", true);
                gotoLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(gotoLogin);
            }
            super.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        handler.removeCallbacksAndMessages(null);
        savedInstanceState.putBoolean("refundMode", refundMode);
        savedInstanceState.putBoolean("paymentConfirmed", paymentConfirmed);
        savedInstanceState.putDouble("totalPayments", totalPayments);
        savedInstanceState.putDouble("totalDue", totalDue);
        savedInstanceState.putDouble("change", change);
        savedInstanceState.putDouble("tendered", tendered);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Restarts the timer with the full timeout on each resume: for example, change_timeout "5"
        // posts a dismiss after 5000 ms.
        if (changeTimeout > 0) {
            handler.postDelayed(autoDismissRunnable, changeTimeout * 1000);
        }
        super.onResume();
    }

    public void changeStatus(double change, double tendered) {

        // Returns early when detached, leaving the progress view showing.
        if (getActivity() == null) return;

        SQLiteDAO myDB = new SQLiteDAO(getContext());
        changeTimeout = 0;
        boolean printEnabled = myDB.getSettingValue("MPOSLOCALRECEIPTPRINTENABLED").equals("Y");
        boolean autoPrint = Boolean.parseBoolean(myDB.getOption("auto_receipt"));
        try {
            // A missing or non-numeric option leaves changeTimeout at 0, so no timer is posted.
            changeTimeout = Long.parseLong(myDB.getOption("change_timeout"));
        } catch (NumberFormatException e) {
            // no-op
        }
        myDB.close();

        if (changeTimeout > 0) {
            handler.postDelayed(autoDismissRunnable, changeTimeout * 1000);
        }

        this.change = change;
        this.tendered = tendered;
        paymentDialogView.findViewById(R.id.payment_dialog_row_1).setVisibility(View.VISIBLE);

        // A refund with nothing due hides the second row and shows only the first.
        if (this.totalPayments < 0 && totalDue == 0) {
            paymentDialogView.findViewById(R.id.payment_dialog_row_2).setVisibility(View.GONE);
        } else {
            paymentDialogView.findViewById(R.id.payment_dialog_row_2).setVisibility(View.VISIBLE);
        }
        paymentDialogView.findViewById(R.id.progress_payment_confirm).setVisibility(View.GONE);

        // Refund amounts are negated for display: a tendered value of -20 is shown as "20.00".
        if (this.totalPayments < 0) {
            ((TextView) paymentDialogView.findViewById(R.id.payment_tendered)).setText(String.format(Locale.UK, "%.2f", tendered * -1));
            ((TextView) paymentDialogView.findViewById(R.id.payment_change)).setText(String.format(Locale.UK, "%.2f", change * -1));
        } else {
            ((TextView) paymentDialogView.findViewById(R.id.payment_tendered)).setText(String.format(Locale.UK, "%.2f", tendered));
            ((TextView) paymentDialogView.findViewById(R.id.payment_change)).setText(String.format(Locale.UK, "%.2f", change));
        }

        // Auto-print needs all of these: the local print setting "Y", the auto_receipt option
        // true, and a BaseActivity host reporting a printer; and it prints once, not on recreation.
        if (!recreated && printEnabled && autoPrint && getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isPrinterAvailable()) {
            // Queues a bill request, then has the shared RequestJanitor run queued requests
            // against this activity.
            new FetchBillRequest(getContext(), new HashMap<>()).storeApiCall();
            RequestJanitor.getInstance().executeRequest((AppCompatActivity) getActivity());
        }
    }
}
