package com.ralmerex.model;

import java.util.List;

/** The clearance block of the home page. */
public class AclearProduct {
    private List<Banner> adList;
    private List<Product> product;

    public List<Banner> getAdList() {
        return adList;
    }

    public List<Product> getProduct() {
        return product;
    }
}
