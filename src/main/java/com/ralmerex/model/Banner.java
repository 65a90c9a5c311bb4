package com.ralmerex.model;

/** An advertising image and the page it opens. */
public class Banner {
    private String imageFile;
    private String targetUrl;

    public String getImageFile() {
        return imageFile;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
