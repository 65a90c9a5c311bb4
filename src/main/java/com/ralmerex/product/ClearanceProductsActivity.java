package com.ralmerex.product;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in: the clearance-sale product list, which is not part of this project.
 * RecommendFragment opens it without extras.
 */
public class ClearanceProductsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("清仓特卖（替代页面）");
        setContentView(text);
    }
}
