/*
 * Gson model of a product row, extended by ActivityProduct. ProductAdapter.bindRow shows its
 * image, productName and price, and a null image hides the picture.
 */
package com.ralmerex.model;

/** A product row of the product lists. */
public class Product {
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
