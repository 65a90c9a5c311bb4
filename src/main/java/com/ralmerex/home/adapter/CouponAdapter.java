/*
 * Supplies the item_product_grid layout and fills each Coupon cell through the shared
 * ProductAdapter.bindRow, with the coupon name and its face value.
 */
package com.ralmerex.home.adapter;

import android.content.Context;

import com.base.adapter.BaseRecyclerAdapter;
import com.base.adapter.ItemViewHolder;
import com.example.online.R;
import com.ralmerex.goods.adapter.ProductAdapter;
import com.ralmerex.model.Coupon;

import java.util.List;

/**
 * 优惠券: coupons as grid cells with their name and face value, no image.
 */
public class CouponAdapter extends BaseRecyclerAdapter<Coupon> {

    public CouponAdapter(Context context, List<Coupon> data, boolean openLoadMore) {
        super(context, data, openLoadMore);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_product_grid;
    }

    @Override
    protected void convert(ItemViewHolder holder, Coupon item, int position) {
        // The null image makes bindRow clear and hide the image view, so no network load starts.
        // price() prefixes ￥ to AppUtils.showPrice of the face value.
        ProductAdapter.bindRow(holder, null, item.getCouponName(), ProductAdapter.price(item.getPrice()));
    }
}
