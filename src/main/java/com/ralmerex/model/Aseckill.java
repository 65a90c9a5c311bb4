package com.ralmerex.model;

/** The flash-sale block of the home page. */
public class Aseckill {
    private SeckillProducts productList;

    public SeckillProducts getProductList() {
        return productList;
    }
}
