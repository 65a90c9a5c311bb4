package com.ralmerex.product;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in: the top-level category picker, which is not part of this project. SelectCateChildrenActivity
 * only closes it by class.
 */
public class SelectCateActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("选择分类（替代页面）");
        setContentView(text);
    }
}
