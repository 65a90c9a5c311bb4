package com.ralmerex.model;

/** The running and the coming flash sale. */
public class SeckillProducts {
    private ProcessProduct processProduct;
    private ProcessProduct trailProduct;

    public ProcessProduct getProcessProduct() {
        return processProduct;
    }

    public ProcessProduct getTrailProduct() {
        return trailProduct;
    }
}
