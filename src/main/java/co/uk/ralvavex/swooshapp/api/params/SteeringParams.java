/*
 * Adds a list of SteeringGroup objects to the base parameters; the setter stores the list
 * reference it is given, and a new instance holds null.
 */
package co.uk.ralvavex.swooshapp.api.params;

import co.uk.ralvavex.swooshapp.model.SteeringGroup;

import java.util.ArrayList;

public class SteeringParams extends BaseParams {
    public ArrayList<SteeringGroup> getSteeringGroups() {
        return steeringGroups;
    }

    public void setSteeringGroups(ArrayList<SteeringGroup> steeringGroups) {
        this.steeringGroups = steeringGroups;
    }

    private ArrayList<SteeringGroup> steeringGroups;
}
