package com.ralmerex.product;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralmerex.model.Category;

/**
 * Stand-in: the want-to-buy (求购) screen, which is not part of this project. It shows the
 * "cateName" and the picked "cate" it was opened with.
 */
public class WantBuyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Category cate = getIntent().getParcelableExtra("cate");
        TextView text = new TextView(this);
        text.setText("求购（替代页面）\n分类：" + getIntent().getStringExtra("cateName")
                + " / " + (cate == null ? null : cate.getCategoryName()));
        setContentView(text);
    }
}
