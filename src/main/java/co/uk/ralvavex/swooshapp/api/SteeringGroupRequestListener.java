/*
 * Receives the steering group list and runs the server's next action, or the default one. In
 * afterExecution it stores any key states and fills the printer steering screen. onRequestSuccess
 * saves the reply so afterExecution can read it later.
 */
package co.uk.ralvavex.swooshapp.api;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.ralvavex.swooshapp.MyHelper;
import co.uk.ralvavex.swooshapp.PrinterSteeringActivity;
import co.uk.ralvavex.swooshapp.api.response.SteeringResponse;
import co.uk.ralvavex.swooshapp.db.SQLiteDAO;
import co.uk.ralvavex.swooshapp.model.KeyState;
import co.uk.ralvavex.swooshapp.model.NextAction;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

public class SteeringGroupRequestListener extends BaseRequestListener implements RequestListener<SteeringResponse> {

	/**
	 * Kept so afterExecution can read the reply after the next action has run.
	 */
	private SteeringResponse response;

	public SteeringGroupRequestListener(AppCompatActivity activity, int apiCallId) {
		this.activity = activity;
		this.apiCallId = apiCallId;
	}

	@Override
	public void onRequestFailure(SpiceException e) {
		MyHelper.manageErrorResponse(activity, e, this, "There were some problems while trying to get the printers list.");
	}

	@Override
	public void onRequestSuccess(SteeringResponse response) {
		if (response == null) {
			return;
		}
		
		this.response = response;
		
		NextAction nextAction = response.getNextAction();
		if (nextAction == null) {
			// Falls back to the default action, so execute is called with this listener whether or
			// not the server sent an action.
			nextAction = new NextAction(NextAction.Code.DEFAULT);
		}
        nextAction.execute(this.activity, this);
	}

	@Override
	public void afterExecution() {
		super.afterExecution();

		// Still null when no reply has arrived, and nothing is stored or shown.
		if (this.response == null) {
			return;
		}

		ArrayList<KeyState> keyStates = response.getKeyStates();
		// A missing or empty list leaves the stored key states as they are.
		if (keyStates != null && keyStates.size() > 0) {
			SQLiteDAO sqLiteDAO = new SQLiteDAO(this.activity);
			sqLiteDAO.addKeyStates(this.response.getKeyStates());
			sqLiteDAO.close();
		}

		// The received flag is set before displaySteeringList, so the screen is redrawn with the
		// new groups already in the adapter.
		if (this.activity instanceof PrinterSteeringActivity) {
			((PrinterSteeringActivity) activity).printerSteeringAdapter.bulkAddSteeringGroups(response.getSteeringGroups());
			((PrinterSteeringActivity) activity).receivedSteeringSettings = true;

			((PrinterSteeringActivity) activity).displaySteeringList();
		}
	}
}
