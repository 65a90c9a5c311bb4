package com.ralmerex.home.adapter;

import android.content.Context;

import com.ralmerex.model.ActivityProduct;

import java.util.List;

/**
 * 团购预告: the coming group-buy products as grid cells.
 */
public class GroupNoticeAdapter extends ProductGridAdapter {

    public GroupNoticeAdapter(Context context, List<ActivityProduct> data, boolean openLoadMore) {
        super(context, data, openLoadMore);
    }
}
