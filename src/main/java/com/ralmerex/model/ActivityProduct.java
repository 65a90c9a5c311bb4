package com.ralmerex.model;

/** A product of an activity block. */
public class ActivityProduct {
    private int productId;
    private String productName;
    private double price;
    private String image;

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public double getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }
}
