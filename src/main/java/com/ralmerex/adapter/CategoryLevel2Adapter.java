package com.ralmerex.adapter;

import android.content.Context;

import com.ralmerex.product.adapter.CategoryAdapter;

/**
 * 二级分类: the children of the chosen level-one category, by name.
 */
public class CategoryLevel2Adapter extends CategoryAdapter {

    public CategoryLevel2Adapter(Context context) {
        super(context, null, false);
    }
}
