/*
 * Gson model of a submitted order. Its snake_case field names must match the JSON keys, because no
 * name mapping is declared.
 */
package com.ralmerex.model;

/** A submitted order. */
public class Order {
    private String order_id;
    private double currentpayamount;
    private int activity_type;

    public String getOrder_id() {
        return order_id;
    }

    public double getCurrentpayamount() {
        return currentpayamount;
    }

    public int getActivity_type() {
        return activity_type;
    }
}
