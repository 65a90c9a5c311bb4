/*
 * Binds each Category to one item_text row by writing its name into tvName. Data handling,
 * load-more and the footer and empty views all come from BaseRecyclerAdapter.
 */
package com.ralmerex.product.adapter;

import android.content.Context;

import com.base.adapter.BaseRecyclerAdapter;
import com.base.adapter.ItemViewHolder;
import com.example.online.R;
import com.ralmerex.model.Category;

import java.util.List;

/**
 * 分类列表: one row per category with its name; the category popups' adapters extend it.
 */
public class CategoryAdapter extends BaseRecyclerAdapter<Category> {

    /**
     * openLoadMore goes to the base adapter unchanged.
     */
    public CategoryAdapter(Context context, List<Category> data, boolean openLoadMore) {
        super(context, data, openLoadMore);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_text;
    }

    @Override
    protected void convert(ItemViewHolder holder, Category item, int position) {
        holder.setText(R.id.tvName, item.getCategoryName());
    }
}
