/*
 * Supplies the item_product layout and fills each Shop row through ProductAdapter.bindRow with its
 * image and shop name. ShopAdapter reuses this binding with a grid layout.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;

import com.base.adapter.BaseRecyclerAdapter;
import com.base.adapter.ItemViewHolder;
import com.example.online.R;
import com.ralmerex.model.Shop;

import java.util.List;

/**
 * 提交的商品: one row per shop with its image and name.
 */
public class OrderGoodsAdapter extends BaseRecyclerAdapter<Shop> {

    public OrderGoodsAdapter(Context context, List<Shop> data, boolean openLoadMore) {
        super(context, data, openLoadMore);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_product;
    }

    @Override
    protected void convert(ItemViewHolder holder, Shop item, int position) {
        // Passing null as the price makes bindRow hide the price view, so shop rows show no price.
        // A null image would likewise hide the picture.
        ProductAdapter.bindRow(holder, item.getImage(), item.getShopName(), null);
    }
}
