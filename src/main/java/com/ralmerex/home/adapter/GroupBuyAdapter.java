package com.ralmerex.home.adapter;

import android.content.Context;

import com.ralmerex.model.ActivityProduct;

import java.util.List;

/**
 * 团购: the running group-buy products as grid cells.
 */
public class GroupBuyAdapter extends ProductGridAdapter {

    public GroupBuyAdapter(Context context, List<ActivityProduct> data, boolean openLoadMore) {
        super(context, data, openLoadMore);
    }
}
