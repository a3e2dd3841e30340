/*
 * Shows a one-button alert whose title, HTML message and type are set on public fields before it
 * is shown; the ERROR type adds the theme's alert icon. Closing it sets the application's
 * disableButtonPress flag to false, except when the dismiss comes from a configuration change. In
 * that case onSaveInstanceState turns callOnDismiss off and onResume turns it back on, and the
 * saved title, message and type are read back in onCreateDialog.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.uk.ralvavex.swooshapp.MyApplication;

public class NoticeDialogFragment extends DialogFragment {

    public String title;
    public String message;
    /**
     * Either Type.MESSAGE or Type.ERROR; only ERROR changes how the dialog looks.
     */
    public int notificationType = Type.MESSAGE;
    public String trueButtonLabel;
    private boolean callOnDismiss = true;

    public static class Type {
        public static final int MESSAGE = 1;
        public static final int ERROR = 2;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use savedInstanceState over the Args for orientation change - in order to keep last values
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title", "Please notice");
            message = savedInstanceState.getString("message", "");
            notificationType = savedInstanceState.getInt("type", Type.MESSAGE);
        }

        // trueButtonLabel is not saved with the state, so after recreation the button falls back
        // to the platform's OK text.
        if (TextUtils.isEmpty(trueButtonLabel)) {
            trueButtonLabel = this.getResources().getString(android.R.string.ok);
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The message is parsed as HTML, so tags in it are rendered rather than shown. The only
        // button has an empty listener: AlertDialog closes itself on a button press, and that
        // leads to onDismiss.
        builder.setMessage(Html.fromHtml(message))
                .setTitle(title)
                .setNegativeButton(trueButtonLabel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        if (notificationType == Type.ERROR) {
            TypedValue icon = new TypedValue();
            getActivity().getTheme().resolveAttribute(android.R.attr.alertDialogIcon, icon, true);
            builder.setIcon(icon.resourceId);
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if (callOnDismiss && getActivity() != null) {
            ((MyApplication) getActivity().getApplication()).disableButtonPress = false;
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", this.message);
        outState.putString("title", this.title);
        outState.putInt("type", this.notificationType);

        // the dialog is restored afterwards, so a dismiss from here on must not re-enable button presses
        callOnDismiss = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        callOnDismiss = true;
    }

}
