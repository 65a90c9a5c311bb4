package com.ralmerex.model;

import java.util.List;

/** The presale block of the home page. */
public class Apresale {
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
