/*
 * Abstract keypad dialog for entering a money amount as a string of digits read as hundredths, so
 * pressing 1, 2, 5 shows 1.25. Digit keys feed the insertedNumbers buffer through onClick, which
 * shows the amount again with two decimals; Clear resets both the buffer and the display. Enter
 * calls the subclass's executeCommand, which reads enteredNumber. On first creation defaultValue
 * is either shown or rejected against min and max. On recreation the title, display text, buffer
 * and bounds come back from the Bundle written by onSaveInstanceState, and onStart sizes the
 * window to a percentage of the screen width.
 */
package co.uk.ralvavex.swooshapp.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.uk.ralvavex.swooshapp.R;

import java.text.DecimalFormat;
import java.util.Locale;

public abstract class DialogMoneyAction extends DialogFragment implements View.OnClickListener {

    protected TextView enteredNumber;
    public String defaultValue, positiveButtonLabel, negativeButtonLabel;
    public String title;
    View myView;
    /**
     * Length cap for the display text; onClick keeps the digit buffer one shorter so the decimal
     * point still fits.
     */
    private int maxLength = 9;
    /**
     * Bounds used only to check defaultValue; a max of 0 turns off the upper check.
     */
    public float min = 0f;
    public float max = 0f;

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;

        int dialogWidth;
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The width is a percentage from resources, multiplied before dividing so integer division
        // loses less. For example, a 1080 px screen at a value of 80 gives 864 px.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialogWidth = metrics.widthPixels * getResources().getInteger(R.integer.number_dialog_width_landscape) / 100;
        } else {
            dialogWidth = metrics.widthPixels * getResources().getInteger(R.integer.number_dialog_width_portrait) / 100;
        }

        wmlp.width = dialogWidth;

        getDialog().getWindow().setAttributes(wmlp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.dialog_item_quantity, container);

        enteredNumber = (TextView) myView.findViewById(R.id.item_quantity_number);
        enteredNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        if (TextUtils.isEmpty(positiveButtonLabel)) {
            positiveButtonLabel = getResources().getString(R.string.lbl_btn_enter);
        }

        if (TextUtils.isEmpty(negativeButtonLabel)) {
            negativeButtonLabel = getResources().getString(R.string.lbl_btn_cancel);
        }

        // Restoring the buffer as well lets key presses after recreation continue from the saved
        // digits instead of starting again from zero.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("dialogTitle", "");
            enteredNumber.setText(savedInstanceState.getString("currentEnteredNumber", ""));
            insertedNumbers.append(savedInstanceState.getString("insertedNumbers", ""));
            min = savedInstanceState.getFloat("min", 0);
            max = savedInstanceState.getFloat("max", 0);
        } else {
            if (TextUtils.isEmpty(defaultValue)) {
                enteredNumber.setText("0.00");
            } else if ((min >= 0f && max != 0f && (Float.parseFloat(defaultValue) > max)) || Float.parseFloat(defaultValue) < min) {
                DecimalFormat precision = new DecimalFormat("#.##");
                enteredNumber.setError("Value should be between " + precision.format(min) + " and " + precision.format(max));
            } else {
                // The buffer stays empty here, so the first key press replaces the shown default:
                // "12.50" followed by 3 shows "0.03".
                enteredNumber.setText(defaultValue);
            }
        }

        getDialog().setTitle(title);

        Button btnEnter = (Button) myView.findViewById(R.id.btnEnterQuantity);
        btnEnter.setText(positiveButtonLabel);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeCommand();
            }
        });

        Button btnCancel = (Button) myView.findViewById(R.id.btnItemQuantityCancel);
        btnCancel.setText(negativeButtonLabel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing with state loss allowed avoids an exception if the click arrives
                // after the state has been saved.
                dismissAllowingStateLoss();
            }
        });

        Button btnClear = (Button) myView.findViewById(R.id.btnItemQuantityClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertedNumbers.setLength(0);
                enteredNumber.setText("0.00");
            }
        });

        Button zerozero, btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;

        zerozero = (Button) myView.findViewById(R.id.itemQuantityBtnNo00);
        btn0 = (Button) myView.findViewById(R.id.itemQuantityBtnNo0);
        btn1 = (Button) myView.findViewById(R.id.itemQuantityBtnNo1);
        btn2 = (Button) myView.findViewById(R.id.itemQuantityBtnNo2);
        btn3 = (Button) myView.findViewById(R.id.itemQuantityBtnNo3);
        btn4 = (Button) myView.findViewById(R.id.itemQuantityBtnNo4);
        btn5 = (Button) myView.findViewById(R.id.itemQuantityBtnNo5);
        btn6 = (Button) myView.findViewById(R.id.itemQuantityBtnNo6);
        btn7 = (Button) myView.findViewById(R.id.itemQuantityBtnNo7);
        btn8 = (Button) myView.findViewById(R.id.itemQuantityBtnNo8);
        btn9 = (Button) myView.findViewById(R.id.itemQuantityBtnNo9);

        zerozero.setOnClickListener(this);
        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);

        return myView;
    }

    /**
     * Holds digits only, with no decimal point; the amount is this number divided by 100. It is
     * filled before onCreateView runs, which may append saved digits to it.
     */
    private StringBuilder insertedNumbers = new StringBuilder();

    @Override
    public void onClick(View v) {
        // Key presses are ignored that would take the buffer over maxLength - 1 = 8 digits. That
        // leaves one character of the 9-character display for the decimal point, as in "123456.78".
        if (insertedNumbers.length() + (v.getId() == R.id.itemQuantityBtnNo00 ? 2 : 1) > (maxLength - 1))
            return;

        final int id = v.getId();
        String caption = "";

        if (id == R.id.itemQuantityBtnNo00) {
            caption = "00";
        } else if (id == R.id.itemQuantityBtnNo0) {
            caption = "0";
        } else if (id == R.id.itemQuantityBtnNo1) {
            caption = "1";
        } else if (id == R.id.itemQuantityBtnNo2) {
            caption = "2";
        } else if (id == R.id.itemQuantityBtnNo3) {
            caption = "3";
        } else if (id == R.id.itemQuantityBtnNo4) {
            caption = "4";
        } else if (id == R.id.itemQuantityBtnNo5) {
            caption = "5";
        } else if (id == R.id.itemQuantityBtnNo6) {
            caption = "6";
        } else if (id == R.id.itemQuantityBtnNo7) {
            caption = "7";
        } else if (id == R.id.itemQuantityBtnNo8) {
            caption = "8";
        } else if (id == R.id.itemQuantityBtnNo9) {
            caption = "9";
        }

        // "00" appends two digits: buffer "12" becomes "1200", shown as 12.00. An unmatched view
        // id appends nothing.
        insertedNumbers.append(caption);

        // For example, buffer "1234" gives 12.34 and "5" gives 0.05. Locale.UK keeps '.' as the
        // decimal separator whatever the device locale is.
        final double result = Double.parseDouble(insertedNumbers.toString()) / 100d;

        enteredNumber.setText(String.format(Locale.UK, "%.2f", result));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onCreateView.
        outState.putString("dialogTitle", title);
        outState.putString("currentEnteredNumber", enteredNumber.getText().toString());
        outState.putString("insertedNumbers", insertedNumbers.toString());
        outState.putFloat("min", min);
        outState.putFloat("max", max);
    }

    /**
     * Called on Enter with no range check here, so a subclass that needs bounds must check
     * enteredNumber itself.
     */
    public abstract void executeCommand();
}
