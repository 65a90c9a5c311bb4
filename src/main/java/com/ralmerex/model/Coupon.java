package com.ralmerex.model;

/** A coupon of the home page; price is its face value. */
public class Coupon {
    private int couponId;
    private String couponName;
    private double price;

    public int getCouponId() {
        return couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public double getPrice() {
        return price;
    }
}
