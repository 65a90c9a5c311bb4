package com.ralmerex.model;

/** A full-cut activity: the amount it takes off an order. */
public class ActivityFullCutModel {
    private double cutMoney;
    private String activityName;

    public double getCutMoney() {
        return cutMoney;
    }

    public String getActivityName() {
        return activityName;
    }
}
