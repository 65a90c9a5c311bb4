package com.ralmerex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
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
    /**
     * The level's indent: extra start padding of each row, in px.
     */
    private final int indent;

    public CategoryLevel1Adapter(Context context, List<Category> data, int selectedPosition, int indent) {
        super(context, data, false);
        this.selectedPosition = selectedPosition;
        this.indent = indent;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = super.onCreateViewHolder(parent, viewType);
        View view = holder.itemView;
        view.setPadding(view.getPaddingLeft() + indent, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return holder;
    }

    @Override
    protected void convert(ItemViewHolder holder, Category item, int position) {
        super.convert(holder, item, position);
        BaseListAdapter.showSelected((TextView) holder.getView(R.id.tvName), position == selectedPosition);
    }
}
