package com.ralmerex.model;

/** An image of the banner pager and the page it opens. */
public class AdverImage {
    private String imageFile;
    private String targetUrl;

    public AdverImage(String imageFile, String targetUrl) {
        this.imageFile = imageFile;
        this.targetUrl = targetUrl;
    }

    public String getImageFile() {
        return imageFile;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
