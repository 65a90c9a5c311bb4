package com.ralmerex.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the ListView adapters: holds a copy of the rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final Context context;
    private final List<T> list = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows (null: none).
     */
    public void setData(List<T> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Selected text rows and values show white on the accent colour, the others main text on grey.
     */
    static void showSelected(TextView view, boolean selected) {
        Context context = view.getContext();
        view.setSelected(selected);
        view.setTextColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.text_main));
        view.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.accent : R.color.bg));
    }
}
