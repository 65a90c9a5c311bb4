/*
 * Gson-parsed filter attribute. Only cmin and cmax have setters, so after parsing the range can
 * change, along with each value's select flag, while the rest stays as parsed.
 */
package com.ralmerex.model;

import java.util.List;

/** A product attribute to filter by: its values and, for inputtype 0, a min/max range. */
public class Attribute {
    private int attributeId;
    private String attributeName;
    private int inputtype;
    private double cmin;
    private double cmax;
    /**
     * Gson fills this list only under the JSON key attributevalueEntitys, so renaming the field
     * stops it from being parsed.
     */
    private List<AttributeValue> attributevalueEntitys;

    public int getAttributeId() {
        return attributeId;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public int getInputtype() {
        return inputtype;
    }

    public double getCmin() {
        return cmin;
    }

    public void setCmin(double cmin) {
        this.cmin = cmin;
    }

    public double getCmax() {
        return cmax;
    }

    public void setCmax(double cmax) {
        this.cmax = cmax;
    }

    public List<AttributeValue> getAttributevalueEntitys() {
        return attributevalueEntitys;
    }
}
