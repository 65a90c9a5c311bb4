package com.ralmerex.goods;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralmerex.config.AppUtils;
import com.ralmerex.model.CouponModel;

import java.util.List;

/**
 * Stand-in: the coupon picker, which is not part of this project. It shows how many "coupons"
 * and which "item_amount" it was given and sends nothing back.
 */
public class CouponSelectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<CouponModel> coupons = getIntent().getParcelableArrayListExtra("coupons");
        TextView text = new TextView(this);
        text.setText("选择优惠券（替代页面）\n可用优惠券：" + (coupons == null ? 0 : coupons.size())
                + "张\n商品金额：￥" + AppUtils.showPrice(getIntent().getDoubleExtra("item_amount", 0)));
        setContentView(text);
    }
}
