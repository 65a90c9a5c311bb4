package com.ralmerex.home.adapter;

import android.content.Context;

import com.example.online.R;
import com.ralmerex.model.ActivityProduct;

import java.util.List;

/**
 * Activity products as grid cells: image on top, then name and price.
 */
public class ProductGridAdapter extends ActivityProductAdapter {

    public ProductGridAdapter(Context context, List<ActivityProduct> data, boolean openLoadMore) {
        super(context, data, openLoadMore);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_product_grid;
    }
}
