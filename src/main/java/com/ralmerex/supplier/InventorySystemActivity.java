package com.ralmerex.supplier;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in: the merchant's inventory management, which is not part of this project.
 * RecommendFragment opens it without extras.
 */
public class InventorySystemActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("库存管理（替代页面）");
        setContentView(text);
    }
}
