package com.ralmerex.model;

/** A news headline and its page. */
public class ArticleInfo {
    private String ctitle;
    private String url;

    public String getCtitle() {
        return ctitle;
    }

    public String getUrl() {
        return url;
    }
}
