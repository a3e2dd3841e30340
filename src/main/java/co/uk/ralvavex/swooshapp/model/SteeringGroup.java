/*
 * A JSON-mapped record that links a group id and name to two printer numbers. It has a no-argument
 * constructor plus setters for Jackson, and a full constructor for building one in code.
 */
package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SteeringGroup {
    private int groupId;
    private String groupName;
    private int printer1;
    private int printer2;

    public SteeringGroup(int groupId, String groupName, int printer1, int printer2) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.printer1 = printer1;
        this.printer2 = printer2;
    }

    /**
     * Jackson needs this empty constructor to create the object before calling the setters; fields
     * stay 0 or null until then.
     */
    public SteeringGroup() {
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getPrinter1() {
        return printer1;
    }

    public void setPrinter1(int printer1) {
        this.printer1 = printer1;
    }

    public int getPrinter2() {
        return printer2;
    }

    public void setPrinter2(int printer2) {
        this.printer2 = printer2;
    }
}
