/*
 * Shows shops as grid cells. It inherits OrderGoodsAdapter's binding of image and shop name with
 * the price hidden, and only replaces the layout with item_product_grid.
 */
package com.ralmerex.home.adapter;

import android.content.Context;

import com.example.online.R;
import com.ralmerex.goods.adapter.OrderGoodsAdapter;
import com.ralmerex.model.Shop;

import java.util.List;

/**
 * 店铺: shops as grid cells with their image and name.
 */
public class ShopAdapter extends OrderGoodsAdapter {

    public ShopAdapter(Context context, List<Shop> data, boolean openLoadMore) {
        super(context, data, openLoadMore);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_product_grid;
    }
}
