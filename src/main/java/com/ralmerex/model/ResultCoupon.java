package com.ralmerex.model;

/** The answer of the order-coupon request. */
public class ResultCoupon {
    private boolean success;
    private CouponData2 data;

    public boolean isSuccess() {
        return success;
    }

    public CouponData2 getData() {
        return data;
    }
}
