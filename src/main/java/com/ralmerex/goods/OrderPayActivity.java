package com.ralmerex.goods;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralmerex.config.AppUtils;

/**
 * Stand-in for the order payment screen. Payment is billing, which is not rebuilt: this screen
 * shows the "order_id" and "price" it was given, says the order is unpaid, and pays nothing.
 */
public class OrderPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("订单支付（替代页面）\n订单号：" + getIntent().getStringExtra("order_id")
                + "\n应付金额：￥" + AppUtils.showPrice(getIntent().getDoubleExtra("price", 0))
                + "\n状态：未支付");
        setContentView(text);
    }
}
