/*
 * Shows the dialog_print layout in a dialog that cannot be cancelled while a fetched bill is sent
 * to the device printer on a background thread. The dialog closes when the job ends or when the
 * printer cannot be initialised. The bill is held only in a field set by newInstance, not in the
 * arguments, so onAttach starts the job only on the instance that newInstance created.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.uk.ralvavex.swooshapp.MyApplication;
import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.R;
import co.uk.ralvavex.swooshapp.api.response.FetchBillResponse;
import co.uk.ralvavex.swooshapp.model.FetchBillLine;
import co.uk.ralvavex.swooshapp.printer.AppPrinter;

import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;

public class PrintDialogFragment extends DialogFragment {

    private FetchBillResponse billResponse;

    public static PrintDialogFragment newInstance(FetchBillResponse response) {
        PrintDialogFragment fragment = new PrintDialogFragment();
        fragment.setBillResponse(response);
        return fragment;
    }

    public void setBillResponse(FetchBillResponse response) {
        this.billResponse = response;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        builder.setView(requireActivity().getLayoutInflater().inflate(R.layout.dialog_print, null));
        Dialog dialog = builder.create();
        // Neither back nor a touch outside closes the dialog; it is closed only from onAttach or
        // from the print task.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getActivity() == null) {
            return;
        }
        // Recreated (the screen turned), it has no bill: the first instance prints it, and this
        // one closes.
        if (billResponse == null) {
            dismissAllowingStateLoss();
            return;
        }

        ((MyApplication) getActivity().getApplication()).getExecutorService().execute(() -> {
            AppPrinter printer = AppPrinter.getInstance();
            try {
                printer.init();
            } catch (Exception e) {
                Log.e(MyHelper.TAG, "Printer failed to init. " + e.getMessage());
                dismissAllowingStateLoss();
                return;
            }
            // Grey level and fonts are set once, after init succeeds and before any logo or line
            // is sent.
            printer.setGray(3);
            printer.fontSet(EFontTypeAscii.FONT_12_24, EFontTypeExtCode.FONT_16_16);

            // The logo is a Base64 image. A decode or print failure is only logged, and the bill
            // lines are still printed.
            if (billResponse.getBillLogo() != null) {
                try {
                    byte[] decodedBytes = Base64.decode(billResponse.getBillLogo(), Base64.DEFAULT);
                    Bitmap logo = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    printer.printBitmap(logo);
                } catch (Exception e) {
                    Log.d(MyHelper.TAG, e.getMessage() != null ? e.getMessage() : "Error printing logo");
                }
            }

            for (FetchBillLine line: billResponse.getBillLines()) {
                // Each line, with an empty one sent as four spaces, is followed by step(0); a
                // single step(200) follows the last line, before start() is called.
                if (line.getBillLine().length() == 0) {
                    printer.printStr("    ", null);
                } else {
                    printer.printStr(line.getBillLine(), null);
                }
                printer.step(0);
            }

            printer.step(200);
            printer.start();

            // Skip the dismiss if the fragment is already gone. Printing may end before its dialog
            // has been shown, and the dismiss then keeps it from showing.
            if (!isAdded()) {
                return;
            }
            dismissAllowingStateLoss();
        });
    }
}
