/*
 * Exercises the order confirmation page opened with an amount of 328. open() builds it through an
 * ActivityController and waits until the freight rule and the coupon count are on screen, then
 * until every request sent so far is answered. Later steps feed results back through
 * controller.newIntent, as the coupon and address screens return. They then check the totals, the
 * logged requests and the next started activity. The totals follow one chain: 328 less the 40
 * full-cut shows 288, and a selected 30 coupon makes the order amount 298, which earns the 20
 * full-cut for 278.
 */
package com.ralmerex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.online.R;
import com.example.online.ShopTestSupport;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerex.config.JsonUtil;
import com.ralmerex.config.PrefsUtils;
import com.ralmerex.model.Address;
import com.ralmerex.model.CouponModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderSubmitActivityTest extends ShopTestSupport {
    /**
     * The controller is kept so tests can deliver new intents after setup.
     */
    private ActivityController<OrderSubmitActivity> controller;
    private OrderSubmitActivity activity;

    /** Opens the page for alice's 328 and waits for the address, coupon and freight rule answers. */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(OrderSubmitActivity.class, new Intent().putExtra("amount", 328.0)).setup();
        activity = controller.get();
        idleUntil("the page", () -> shown(R.id.rlFreightRule) && shown(R.id.tvCouponSize));
        // sentCount() here is the number of requests sent so far, so this waits for all of them
        // without fixing a count.
        idleUntilAnswered(sentCount());
    }

    private boolean shown(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> page() {
        return texts(activity.findViewById(R.id.flContent));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void pageShowsTotalCouponsFullCutPrepayAndDefaultAddress() throws Exception {
        open();
        // The message argument prints the whole page text when an expected entry is missing.
        assertTrue(page().toString(), page().containsAll(Arrays.asList("￥328.00", "2张可用", "满300减40", "-￥40.00",
                "￥20.00", "王小丽", "13800000001", "北京市北京市朝阳区建国路88号",
                "运费计算规则（北京市朝阳区）", "订单满99元免运费，不满99元收10元")));
        assertEquals("￥288.00", text(R.id.tvTotalPrice));
    }

    @Test
    public void couponTapOpensSelectionWithTheCoupons() throws Exception {
        open();
        click(R.id.rlCoupon);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponSelectActivity.class.getName(), next.getComponent().getClassName());
        // The coupons travel as a parcelable list of two, the second with record 9002, and
        // item_amount carries the 328 through.
        List<CouponModel> coupons = next.getParcelableArrayListExtra("coupons");
        assertEquals(9002, coupons.get(1).getRecordId());
        assertEquals(2, coupons.size());
        assertEquals(328.0, next.getDoubleExtra("item_amount", 0), 0);
    }

    /** Delivers what the coupon screen sends back: alice's two coupons, the 30 one selected. */
    private void selectCoupon() throws Exception {
        // Gson's fromJson reads leniently, so the unquoted keys and values parse. select:true
        // marks the 30 coupon as the chosen one.
        ArrayList<CouponModel> coupons = new Gson().fromJson("[{couponSn:CP9001,couponId:31,recordId:9001,price:10},"
                + "{couponSn:CP9002,couponId:32,recordId:9002,price:30,select:true}]",
                new TypeToken<ArrayList<CouponModel>>() {
                }.getType());
        Intent back = new Intent();
        back.putParcelableArrayListExtra("coupons", coupons);
        // newIntent delivers the result to the running page, and every request it sets off is then
        // awaited.
        controller.newIntent(back);
        idleUntilAnswered(sentCount());
    }

    @Test
    public void selectedCouponLowersTotalAndAsksFullCutAgain() throws Exception {
        open();
        selectCoupon();
        // The full-cut is asked for again with 328 - 30 = 298 as orderAmount, which lands in the
        // 200-minus-20 tier.
        assertTrue(lastSent("GetActivityfullcut").contains("orderAmount=298.0"));
        assertTrue(page().containsAll(Arrays.asList("-￥30.00", "满200减20", "-￥20.00")));
        assertEquals("￥278.00", text(R.id.tvTotalPrice));
    }

    @Test
    public void returnedAddressIsShownCachedAndItsFreightRuleAsked() throws Exception {
        open();
        Address shanghai = JsonUtil.fromJson("{shipaddressId:502,shipName:王小丽,mobile:13800000001,provinceName:上海市,"
                + "cityName:上海市,regionName:浦东新区,address:世纪大道100号,regionId:310115}", Address.class);
        // The intent carries flag -5 and the address. The page must show the joined address, save
        // 502 as the stored address, ask for the freight rule of region 310115, and end with the
        // freight rule row hidden.
        controller.newIntent(new Intent().putExtra("flag", -5).putExtra("address", shanghai));
        idleUntilAnswered(sentCount());
        assertTrue(page().contains("上海市上海市浦东新区世纪大道100号"));
        assertEquals(502, PrefsUtils.getAddress().getShipaddressId());
        assertTrue(lastSent("GetFreightRule").contains("310115"));
        assertFalse(shown(R.id.rlFreightRule));
    }

    @Test
    public void submitCreatesOrderAndOpensPaymentForTheShownTotal() throws Exception {
        open();
        selectCoupon();
        // With the coupon applied, submitting sends default address 501. Payment then opens with
        // the shown 278 and the order id from the answer, and the confirmation page finishes.
        click(R.id.btnSubOrder);
        idleUntilAnswered(sentCount());
        assertTrue(lastSent("NOrders/Add").contains("\"shipaddressId\":501"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(278.0, next.getDoubleExtra("price", 0), 0);
        assertEquals("SO10001", next.getStringExtra("order_id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void submitWithoutAddressOnlyToasts() throws Exception {
        // With the server stopped, the page's two requests bring back no address, so the
        // new-address entry shows. Submitting then only toasts: the count stays at 2, nothing
        // starts and the button stays enabled.
        server.stop();
        activity = Robolectric.buildActivity(OrderSubmitActivity.class, new Intent().putExtra("amount", 328.0)).setup().get();
        idleUntilAnswered(2);
        assertTrue(shown(R.id.tvNewAdd));
        click(R.id.btnSubOrder);
        assertEquals("请先添加收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(2, sentCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.findViewById(R.id.btnSubOrder).isEnabled());
    }
}
