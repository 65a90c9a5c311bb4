package com.ralmerex.home.adapter;

import android.content.Context;

import com.ralmerex.model.ActivityProduct;

import java.util.List;

/**
 * 预售: the presale products, one list row each.
 */
public class PresaleAdapter extends ActivityProductAdapter {

    public PresaleAdapter(Context context, List<ActivityProduct> data, boolean openLoadMore) {
        super(context, data, openLoadMore);
    }
}
