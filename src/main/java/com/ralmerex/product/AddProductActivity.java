package com.ralmerex.product;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralmerex.model.Category;

/**
 * Stand-in: the add-product screen, which is not part of this project. It shows what it was
 * opened with: the "saveProduct" endpoint (from the home menu) or "cateName" and the picked
 * "cate" (from the category picker).
 */
public class AddProductActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Category cate = getIntent().getParcelableExtra("cate");
        TextView text = new TextView(this);
        text.setText("发布商品（替代页面）\n分类：" + getIntent().getStringExtra("cateName")
                + " / " + (cate == null ? null : cate.getCategoryName())
                + "\n保存接口：" + getIntent().getStringExtra("saveProduct"));
        setContentView(text);
    }
}
