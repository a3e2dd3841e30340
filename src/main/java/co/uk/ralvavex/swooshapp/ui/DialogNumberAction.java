/*
 * Abstract keypad dialog for entering a whole number as plain digit text, with optional
 * password-style masking. onClick appends each key's digits to the display, except that the first
 * press replaces whatever was shown; Clear empties the display. Enter trims the text, rejects an
 * empty entry unless allowEmptyParam is set, checks min and max, then calls the subclass's
 * executeCommand. Cancel goes through negativeActionCommand, which subclasses may override. The
 * title, masking flag, display text and bounds survive recreation through the Bundle, and onStart
 * sizes the window to a percentage of the screen width.
 */
package co.uk.ralvavex.swooshapp.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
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

public abstract class DialogNumberAction extends DialogFragment implements View.OnClickListener {

    protected TextView enteredNumber;
    public String positiveButtonLabel, negativeButtonLabel;
    public String title;
    /**
     * Shown on first creation only when greater than 0, so 0 or a negative value leaves the
     * display as inflated.
     */
    public int defaultNumber;
    public boolean hideInput = false;
    protected View myView;
    /**
     * True until the first key press, which then starts from empty text, so a default or restored
     * value is replaced rather than extended.
     */
    protected boolean overwriteValue = true;
    /**
     * When true, Enter accepts empty text, which then counts as 0 in the range check.
     */
    protected boolean allowEmptyParam = false;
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

        // The width is a percentage from resources times the screen width, divided after
        // multiplying to keep integer precision.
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
        // Limits the display to 9 characters; onClick does no length check of its own.
        enteredNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});

        if (TextUtils.isEmpty(positiveButtonLabel)) {
            positiveButtonLabel = getResources().getString(R.string.lbl_btn_enter);
        }

        if (TextUtils.isEmpty(negativeButtonLabel)) {
            negativeButtonLabel = getResources().getString(R.string.lbl_btn_cancel);
        }

        if (savedInstanceState != null) {
            title = savedInstanceState.getString("dialogTitle", "");
            hideInput = savedInstanceState.getBoolean("hideInput", false);
            enteredNumber.setText(savedInstanceState.getString("currentEnteredNumber", ""));
            min = savedInstanceState.getFloat("min", 0);
            max = savedInstanceState.getFloat("max", 0);
        } else {
            if (defaultNumber > 0) {
                enteredNumber.setText(String.valueOf(defaultNumber));
            }
        }
        //check if this is password so we can hide our numbers
        if (hideInput) {
            enteredNumber.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // title must be set before the view is created, because equals is called on it; this one
        // exact title is swapped for a different label.
        if (title.equals("Enter App Client Id"))
            title = "Enter App Id or Scan";
        if (getDialog() != null)
            getDialog().setTitle(title);

        Button btnEnter = (Button) myView.findViewById(R.id.btnEnterQuantity);
        btnEnter.setText(positiveButtonLabel);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that text made only of whitespace counts as empty.
                String updatedQuantity = enteredNumber.getText().toString().trim();

                if (!allowEmptyParam && TextUtils.isEmpty(updatedQuantity)) {
                    enteredNumber.setError("Please enter a number!");
                    return;
                }
                float entry = 0.0f;
                try {
                    // The parse fails on empty text, which reaches this point only when
                    // allowEmptyParam is set.
                    entry = Float.parseFloat(updatedQuantity);
                } catch (NumberFormatException n) {
                    //not a number, so the entry stays 0
                }

                // Both bounds apply only when max is non-zero and min is not negative. For
                // example, min 1 and max 99 rejects 150, and when empty entries are allowed it
                // also rejects empty text, read as 0. On an error the dialog stays open.
                if ((min >= 0f && max != 0f && (entry > max || entry < min))) {
                    DecimalFormat precision = new DecimalFormat("#.##");
                    enteredNumber.setError("Value should be between " + precision.format(min) + " and " + precision.format(max));
                } else {
                    executeCommand();
                }
            }
        });

        Button btnCancel = (Button) myView.findViewById(R.id.btnItemQuantityCancel);
        btnCancel.setText(negativeButtonLabel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeActionCommand();
            }
        });

        Button btnClear = (Button) myView.findViewById(R.id.btnItemQuantityClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing does not reset overwriteValue, so later digits append to the empty
                // text.
                enteredNumber.setError(null);
                enteredNumber.setText("");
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

        // findViewById returns null when the layout lacks this view; only the 00 key is guarded.
        if (zerozero != null)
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

    @Override
    public void onClick(View v) {
        // Starting from empty on the first press makes that press replace the displayed value: a
        // default of 5 followed by 7 shows "7", and a second 7 shows "77".
        String currentString = "";
        if (!overwriteValue) {
            currentString = enteredNumber.getText().toString();
        } else {
            overwriteValue = false;
        }
        // Any earlier validation error is cleared as soon as a key is pressed.
        enteredNumber.setError(null);
        String caption = "";

        final int id = v.getId();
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
        currentString = currentString + caption;
        enteredNumber.setText(currentString);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("dialogTitle", title);
        outState.putBoolean("hideInput", hideInput);
        outState.putString("currentEnteredNumber", enteredNumber.getText().toString());
        outState.putFloat("min", min);
        outState.putFloat("max", max);
    }

    public abstract void executeCommand();

    /**
     * Default Cancel action; subclasses can override it to do more before dismissing, or to do
     * something else.
     */
    public void negativeActionCommand() {
        dismissAllowingStateLoss();
    }
}
