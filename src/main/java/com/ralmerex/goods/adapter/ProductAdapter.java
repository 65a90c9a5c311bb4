package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.adapter.BaseRecyclerAdapter;
import com.base.adapter.ItemViewHolder;
import com.example.online.R;
import com.ralmerex.config.AppUtils;
import com.ralmerex.config.ImageLoader;
import com.ralmerex.model.Product;

import java.util.List;

/**
 * 商品列表: one row per product with its image, name and price.
 */
public class ProductAdapter extends BaseRecyclerAdapter<Product> {

    public ProductAdapter(Context context, List<Product> data, boolean openLoadMore) {
        super(context, data, openLoadMore);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_product;
    }

    @Override
    protected void convert(ItemViewHolder holder, Product item, int position) {
        bindRow(holder, item.getImage(), item.getProductName(), price(item.getPrice()));
    }

    public static String price(double price) {
        return "￥" + AppUtils.showPrice(price);
    }

    /**
     * Fills an item_product or item_product_grid row, the rows of every product, shop and coupon
     * adapter. A null image or price hides that view.
     */
    public static void bindRow(ItemViewHolder holder, String image, String name, String price) {
        ImageView imageView = holder.getView(R.id.ivImage);
        imageView.setVisibility(image == null ? View.GONE : View.VISIBLE);
        imageView.setImageDrawable(null);
        if (image != null) {
            ImageLoader.load(image, 0, 0, imageView);
        }
        holder.setText(R.id.tvName, name);
        TextView priceText = holder.getView(R.id.tvPrice);
        priceText.setVisibility(price == null ? View.GONE : View.VISIBLE);
        priceText.setText(price);
    }
}
