/*
 * Sort choices shown as text rows; selectedIndex picks the highlighted row, and each change of it
 * redraws every row.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.online.R;

import java.util.Arrays;

/**
 * 排序: one text row per sort choice, the selected one marked.
 */
public class OrderbyAdapter extends BaseListAdapter<String> {
    /**
     * -1 marks no row.
     */
    private int selectedIndex = -1;

    public OrderbyAdapter(Context context) {
        super(context);
    }

    public void setItems(String[] items) {
        // setData copies the items, so later changes to the array do not show until setItems is
        // called again; a null array throws in Arrays.asList.
        setData(Arrays.asList(items));
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused, and the cast needs item_text's root to be a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_text, parent, false));
        view.setText(getItem(position));
        // Every bind sets the state either way, so a recycled row does not keep an old highlight.
        showSelected(view, position == selectedIndex);
        return view;
    }
}
