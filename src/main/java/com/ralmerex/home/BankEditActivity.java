package com.ralmerex.home;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralmerex.model.Category;

/**
 * Stand-in: the screen SelectCateChildrenActivity opens for flag -111 (bankFlag), which is not
 * part of this project. It shows the "cateName" and the picked "cate" it was opened with.
 */
public class BankEditActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Category cate = getIntent().getParcelableExtra("cate");
        TextView text = new TextView(this);
        text.setText("BankEdit（替代页面）\n分类：" + getIntent().getStringExtra("cateName")
                + " / " + (cate == null ? null : cate.getCategoryName()));
        setContentView(text);
    }
}
