package com.ralmerex.model;

import java.util.List;

/** The self-run products block of the home page. */
public class StrictProduct {
    private List<Banner> adList;
    private String url;
    private List<ActivityProduct> product;

    public List<Banner> getAdList() {
        return adList;
    }

    public String getUrl() {
        return url;
    }

    public List<ActivityProduct> getProduct() {
        return product;
    }
}
