package com.ralmerex.home.adapter;

import android.content.Context;

import com.base.adapter.BaseRecyclerAdapter;
import com.base.adapter.ItemViewHolder;
import com.example.online.R;
import com.ralmerex.goods.adapter.ProductAdapter;
import com.ralmerex.model.ActivityProduct;

import java.util.List;

/**
 * 活动商品: one row per activity product with its image, name and price; the home sections'
 * product adapters extend it.
 */
public class ActivityProductAdapter extends BaseRecyclerAdapter<ActivityProduct> {

    public ActivityProductAdapter(Context context, List<ActivityProduct> data, boolean openLoadMore) {
        super(context, data, openLoadMore);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_product;
    }

    @Override
    protected void convert(ItemViewHolder holder, ActivityProduct item, int position) {
        ProductAdapter.bindRow(holder, item.getImage(), item.getProductName(), ProductAdapter.price(item.getPrice()));
    }
}
