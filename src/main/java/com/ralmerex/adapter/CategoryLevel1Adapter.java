/*
 * Marks one row on top of CategoryAdapter's binding: on every bind, the row at selectedPosition
 * gets the selected colours and every other row the plain ones. Load-more is off.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.widget.TextView;

import com.base.adapter.ItemViewHolder;
import com.example.online.R;
import com.ralmerex.model.Category;
import com.ralmerex.product.adapter.CategoryAdapter;

import java.util.List;

/**
 * 一级分类: the level-one categories by name, the selected row marked.
 */
public class CategoryLevel1Adapter extends CategoryAdapter {
    private int selectedPosition;

    public CategoryLevel1Adapter(Context context, List<Category> data, int selectedPosition, int indent) {
        super(context, data, false);
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Every row is rebound, so both the old and the new selected row redraw; a position
        // outside the rows marks none.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ItemViewHolder holder, Category item, int position) {
        super.convert(holder, item, position);
        // This runs after the parent's binding, so these colours and the selected state are set
        // last on tvName.
        BaseListAdapter.showSelected((TextView) holder.getView(R.id.tvName), position == selectedPosition);
    }
}
