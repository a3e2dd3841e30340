/*
 * Reads a tab number and asks the host TabsActivity to recall that tab with status "opened", then
 * closes.
 */
package co.uk.ralvavex.swooshapp.dialogs;

import co.uk.ralvavex.swooshapp.TabsActivity;
import co.uk.ralvavex.swooshapp.ui.DialogNumberAction;

public class DialogRecallTab extends DialogNumberAction {

    @Override
    public void executeCommand() {
        ((TabsActivity) getActivity()).recallTab(Integer.parseInt(enteredNumber.getText().toString()), "opened");
        dismissAllowingStateLoss();
    }

}
