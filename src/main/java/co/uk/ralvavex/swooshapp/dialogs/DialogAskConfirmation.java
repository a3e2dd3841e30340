/*
 * Asks a yes/no question and returns the answer to the pending API request as a "true" or "false"
 * string. Both buttons call sendRequest, which sends paramName and buttonValue with that value
 * through RequestJanitor.recallLastApiRequest and then dismisses. Any other dismiss, such as a
 * back press, goes through onDismiss and sends "false". The text fields are public and must be set
 * before the dialog is shown; after recreation they are restored from the saved state.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import co.uk.ralvavex.swooshapp.MyApplication;
import co.uk.ralvavex.swooshapp.R;
import co.uk.ralvavex.swooshapp.api.RequestJanitor;

import java.util.HashMap;

public class DialogAskConfirmation extends DialogFragment {

    public String message;
    public String paramName;
    public String trueButtonLabel;
    public String falseButtonLabel;
    private boolean callOnDismiss = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message", "");
            paramName = savedInstanceState.getString("paramName", "");
            trueButtonLabel = savedInstanceState.getString("trueButtonLabel", "");
            falseButtonLabel = savedInstanceState.getString("falseButtonLabel", "");
        }

        // The labels come from the public fields, so a missing label shows a button with no text.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())

                .setPositiveButton(trueButtonLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sendRequest(dialog, true);
                    }
                })

                .setNegativeButton(falseButtonLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sendRequest(dialog, false);
                    }
                });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_ask_confirmation, null);
        final TextView messageView = (TextView) dialogLayout.findViewById(R.id.message);
        // The message is rendered as HTML; a null or empty message leaves the layout's default
        // text in place.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(Html.fromHtml(message));
        }

        builder.setView(dialogLayout);
        return builder.create();
    }

    /**
     * Re-enables button presses, then sends paramName and "buttonValue" with the same value.
     * callOnDismiss is cleared before dismiss(), so the onDismiss this triggers does not send a
     * second, negative answer.
     */
    private void sendRequest(DialogInterface dialogInterface, Boolean isPositiveButton) {
        ((MyApplication)getActivity().getApplication()).disableButtonPress = false;

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(paramName, isPositiveButton?"true":"false");
        hashMap.put("buttonValue", isPositiveButton?"true":"false");
        // getActivity must be an AppCompatActivity, or this cast throws.
        RequestJanitor.getInstance().recallLastApiRequest((AppCompatActivity) getActivity(), hashMap);
        callOnDismiss = false;
        dialogInterface.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reached only when no button was pressed, such as a back press or a tap outside, so that
        // case counts as the negative answer.
        if (callOnDismiss && getActivity() != null) {
            sendRequest(dialog, false);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();

        callOnDismiss = true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("message", message);
        savedInstanceState.putString("paramName", paramName);
        savedInstanceState.putString("trueButtonLabel", trueButtonLabel);
        savedInstanceState.putString("falseButtonLabel", falseButtonLabel);
        // Stops a dismiss that follows state saving from being sent as a "false" answer; onResume
        // sets the flag again.
        callOnDismiss = false;
        super.onSaveInstanceState(savedInstanceState);
    }

}
