/*
 * Abstract dialog that collects one line of upper-case text through an AlertDialog built around an
 * inflated EditText. Every edit clears any error and converts lower-case input to upper case. The
 * positive button's handler is attached only after the dialog is shown. An empty entry then sets
 * an error and keeps the dialog open, unless allowEmptyString is set; otherwise doPositiveClick
 * runs and the dialog closes. Subclasses supply the title and both button actions.
 */
package co.uk.ralvavex.swooshapp.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.uk.ralvavex.swooshapp.R;

public abstract class DialogTextAction extends DialogFragment {

    protected EditText message;
    public String defaultValue, trueButtonLabel, falseButtonLabel;
    public boolean allowEmptyString = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View myView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text_action, null);

        message = (EditText) myView.findViewById(R.id.dialog_message);
        if (!TextUtils.isEmpty(defaultValue)) {
            message.setText(defaultValue);
        }

        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears an earlier "String is empty!" error.
                if (!TextUtils.isEmpty(message.getError())) {
                    message.setError(null);
                }

                final String str = s.toString();
                // setText calls this callback again, but the new text is already upper case, so
                // this check ends the loop. The cursor is moved to the end because setText resets
                // it.
                if (!str.equals(str.toUpperCase())) {
                    String upperString = str.toUpperCase();
                    message.setText(upperString);
                    message.setSelection(upperString.length());
                }

            }
        });

        if (TextUtils.isEmpty(trueButtonLabel)) {
            trueButtonLabel = getResources().getString(R.string.alert_dialog_ok);
        }

        if (TextUtils.isEmpty(falseButtonLabel)) {
            falseButtonLabel = getResources().getString(R.string.alert_dialog_cancel);
        }

        // The positive listener is null here because AlertDialog buttons dismiss the dialog after
        // any click; the real handler is set in onShow instead.
        final AlertDialog alert = new AlertDialog.Builder(getActivity()).setView(myView)
                .setTitle(setDialogTitle())
                .setPositiveButton(trueButtonLabel, null)
                .setNegativeButton(falseButtonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The AlertDialog closes itself after this callback returns.
                        doNegativeClick();
                    }
                }).create();

        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the buttons only once the dialog is shown, which is why this
                // runs in onShow.
                Button btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                if (btnPositive != null) {
                    btnPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //validate
                            if (!allowEmptyString && TextUtils.isEmpty(message.getText().toString())) {
                                message.setError("String is empty!");
                            } else {
                                // doPositiveClick runs before dismiss, so the subclass can still
                                // read message.
                                doPositiveClick();
                                alert.dismiss();
                            }
                        }
                    });
                }
            }
        });
        return alert;
    }

    public abstract String setDialogTitle();

    public abstract void doPositiveClick();

    public abstract void doNegativeClick();

    public void setAllowEmptyString(boolean allowEmptyString) {
        this.allowEmptyString = allowEmptyString;
    }
}
