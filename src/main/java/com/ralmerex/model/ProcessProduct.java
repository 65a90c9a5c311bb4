package com.ralmerex.model;

import java.util.List;

/** A flash sale: its times (endTime is the time left, "H:M:S"), page and products. */
public class ProcessProduct {
    private String beginTime;
    private String endTime;
    private String url;
    private List<ActivityProduct> product;

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getUrl() {
        return url;
    }

    public List<ActivityProduct> getProduct() {
        return product;
    }
}
