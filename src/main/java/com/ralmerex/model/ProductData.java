package com.ralmerex.model;

import java.util.List;

/** One page of products and the total count. */
public class ProductData {
    private int total;
    private List<Product> rows;

    public int getTotal() {
        return total;
    }

    public List<Product> getRows() {
        return rows;
    }
}
