/*
 * Jackson fills the fields through the setters and ignores any property not declared here. A
 * property missing from the reply leaves its field at 0 or null, and the getters return values as
 * stored, with no checks.
 */
package co.uk.ralvavex.swooshapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A product as synced from info/product and kept in the product table. The fields match the
 * table's columns.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product {

    /**
     * id is a long, so identifiers past the int range read without truncation; the group and class
     * fields are ints.
     */
    private long id;
    private String desc;
    private int subGroup;
    private int prodGroup;
    private int pluClass;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getSubGroup() {
        return subGroup;
    }

    public void setSubGroup(int subGroup) {
        this.subGroup = subGroup;
    }

    public int getProdGroup() {
        return prodGroup;
    }

    public void setProdGroup(int prodGroup) {
        this.prodGroup = prodGroup;
    }

    public int getPluClass() {
        return pluClass;
    }

    public void setPluClass(int pluClass) {
        this.pluClass = pluClass;
    }
}
