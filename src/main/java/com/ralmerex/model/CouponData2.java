/*
 * Gson model of the offers for an order, which has no setters. A key missing from the answer
 * leaves its list or object null and prepayAmount at 0.
 */
package com.ralmerex.model;

import java.util.List;

/** The coupons, rebate, full-cut activity and prepay amount offered for an order. */
public class CouponData2 {
    private List<CouponModel> acouponRecordList;
    private String rebateInfo;
    private ActivityFullCutModel activityFullCutModel;
    private double prepayAmount;

    public List<CouponModel> getAcouponRecordList() {
        return acouponRecordList;
    }

    public String getRebateInfo() {
        return rebateInfo;
    }

    public ActivityFullCutModel getActivityFullCutModel() {
        return activityFullCutModel;
    }

    public double getPrepayAmount() {
        return prepayAmount;
    }
}
