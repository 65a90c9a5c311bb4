/*
 * Keeps the goods ProductAdapter's Product binding of image, name and ￥ price, and only swaps the
 * layout to grid cells. The superclass is fully qualified because both classes share this simple
 * name.
 */
package com.ralmerex.home.adapter;

import android.content.Context;

import com.example.online.R;
import com.ralmerex.model.Product;

import java.util.List;

/**
 * 推荐商品 and 清仓特卖: products as grid cells.
 */
public class ProductAdapter extends com.ralmerex.goods.adapter.ProductAdapter {

    public ProductAdapter(Context context, List<Product> data, boolean openLoadMore) {
        super(context, data, openLoadMore);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_product_grid;
    }
}
