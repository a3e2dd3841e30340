/*
 * Shows a single-choice dialog for placing the till roll on the left or the right, with the
 * current side pre-selected, and reports the tapped choice to a listener before closing. The
 * current side travels in the fragment arguments, so it survives recreation, while the listener is
 * taken from the host activity when the fragment attaches.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.uk.ralvavex.swooshapp.R;

public class DialogTillRollPosition extends DialogFragment {

    String selectedPosition;
    private TillRollPositionListener listener;

    public static DialogTillRollPosition newInstance(String position, TillRollPositionListener listener) {
        DialogTillRollPosition frag = new DialogTillRollPosition();
        frag.setListener(listener);
        Bundle args = new Bundle();
        args.putString("position", position);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.selectedPosition = getArguments().getString("position", "left");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final String[] tillRollPositions = {"Left", "Right"};
        int checkedItem;
        // Only the exact lowercase "left" selects the first row; any other value, "Left" included,
        // pre-selects Right. The listener, by contrast, receives the capitalised labels "Left" or
        // "Right".
        if ("left".equals(this.selectedPosition)) {
            checkedItem = 0;
        } else {
            checkedItem = 1;
        }

        builder.setTitle(R.string.till_roll_position)
                .setSingleChoiceItems(tillRollPositions, checkedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DialogTillRollPosition.this.listener.onTillRollPositionSelected(tillRollPositions[which]);
                        DialogTillRollPosition.this.dismiss();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This runs after newInstance, so the listener passed there is replaced by the host. The
        // host activity must implement TillRollPositionListener, or this cast throws
        // ClassCastException.
        setListener((TillRollPositionListener) context);
    }

    public void setListener(TillRollPositionListener listener) {
        this.listener = listener;
    }

    public interface TillRollPositionListener {
        void onTillRollPositionSelected(String position);
    }
}
