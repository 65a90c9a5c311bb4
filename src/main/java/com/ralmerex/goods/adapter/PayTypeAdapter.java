package com.ralmerex.goods.adapter;

import android.content.Context;

import com.ralmerex.adapter.OrderbyAdapter;

/**
 * 支付方式: one text row per payment type, none shown selected.
 */
public class PayTypeAdapter extends OrderbyAdapter {

    public PayTypeAdapter(Context context) {
        super(context);
    }

    public void setData(String[] items) {
        setItems(items);
    }
}
