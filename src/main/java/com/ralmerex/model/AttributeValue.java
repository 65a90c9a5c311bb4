package com.ralmerex.model;

/** One value of an attribute; select marks it chosen in the filter. */
public class AttributeValue {
    private int attrvalueId;
    private String attrvalue;
    private boolean select;

    public int getAttrvalueId() {
        return attrvalueId;
    }

    public String getAttrvalue() {
        return attrvalue;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
