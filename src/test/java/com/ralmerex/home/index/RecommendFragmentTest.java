/*
 * Tests the recommend fragment on MainActivity's home page. start() builds the activity and waits
 * for the single index request to be answered; the tests then check the sections, the sale
 * countdown, the rotating article strip and the merchant menu. Timed behaviour is driven by idling
 * the main looper in simulated steps, while idleUntil polls a condition until it holds. tap()
 * clicks and returns the next started intent. assertOpens checks either the URL of a VIEW intent
 * or the target screen class. Preferences such as staff privileges and the session are set before
 * start(), so the first render already sees them.
 */
package com.ralmerex.home.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.online.LoginActivity;
import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.ShopTestSupport;
import com.ralmerex.config.PrefsUtils;
import com.ralmerex.model.Recommend;
import com.ralmerex.product.AddProductActivity;
import com.ralmerex.product.ClearanceProductsActivity;
import com.ralmerex.supplier.InventorySystemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest extends ShopTestSupport {
    private MainActivity activity;

    /** MainActivity with the index answer handled. */
    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntilAnswered(1);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    /**
     * Gives the activity start queued by the click, or null if the click started nothing.
     */
    private Intent tap(int id) {
        view(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private String countdown() {
        return text(R.id.tvHour) + ":" + text(R.id.tvMin) + ":" + text(R.id.tvSecond);
    }

    /**
     * Reads "h:mm:ss" as seconds. For example, "1:02:03" gives 3600 + 120 + 3 = 3723, and an
     * unpadded hour parses the same way.
     */
    private static long seconds(String time) {
        String[] hms = time.split(":");
        return Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
    }

    @Test
    public void indexAnswerFillsTheSections() throws Exception {
        start();
        // After the full index answer, each section container must be visible.
        for (int id : new int[]{R.id.llArticle, R.id.llFlash, R.id.llFlashSale, R.id.fgxView, R.id.llPreview,
                R.id.llAsuperBuy, R.id.llJtc, R.id.llCoupon, R.id.llGroup, R.id.llSelf, R.id.llShop,
                R.id.llRecommend, R.id.llClearance}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        assertEquals(2, this.<ViewGroup>view(R.id.vb).getChildCount());
        // The begin time must be shown as a two-digit hour on the hour.
        assertTrue(text(R.id.tvBeginTime).matches("\\d\\d:00"));
        RecyclerView flash = view(R.id.rlFlashSale);
        assertEquals(Arrays.asList("青柠 Lite 手机", "星河 蓝牙耳机", "香辣薯片"), productNames(flash));
        assertTrue(texts(flash).contains("￥449.50"));
        assertEquals(3, rows((RecyclerView) view(R.id.rlPreview)).size());
        assertEquals(3, rows((RecyclerView) view(R.id.rlSuperBuy)).size());
        assertEquals(2, rows((RecyclerView) view(R.id.jtcRecyclerview)).size());
        assertTrue(texts(view(R.id.couponRecyclerview)).contains("满300减30"));
        assertEquals(3, rows((RecyclerView) view(R.id.groupRecyclerview)).size());
        assertEquals(2, rows((RecyclerView) view(R.id.groupNoticeRecyclerview)).size());
        assertEquals(4, rows((RecyclerView) view(R.id.selfRecyclerview)).size());
        assertTrue(texts(view(R.id.shopRecyclerview)).contains("星河数码旗舰店"));
        assertEquals(8, rows((RecyclerView) view(R.id.recommendRecyclerview)).size());
        assertEquals(4, rows((RecyclerView) view(R.id.clearanceRecyclerview)).size());
    }

    @Test
    public void refreshWithoutSectionsHidesThemAndStopsTheStrip() throws Exception {
        start();
        // The refresh answer has an empty articleList and a single recommended product. Every
        // other section is missing from it, so those containers must go GONE while the recommend
        // section shows one row.
        answerAllWith("{\"success\":true,\"data\":{\"articleList\":[],"
                + "\"recommendProductList\":[{\"productId\":1,\"productName\":\"x\"}]}}");
        ((RecommendFragment) activity.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        idleUntilAnswered(2);
        for (int id : new int[]{R.id.llArticle, R.id.llFlash, R.id.llAsuperBuy, R.id.llJtc, R.id.llCoupon,
                R.id.llGroup, R.id.llSelf, R.id.llShop, R.id.llClearance}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        assertEquals(View.VISIBLE, view(R.id.llRecommend).getVisibility());
        assertEquals(1, rows((RecyclerView) view(R.id.recommendRecyclerview)).size());
        // Past the strip's 3 s turn: a turn over the empty article list would throw here.
        final long end = System.currentTimeMillis() + 3500;
        // Each poll advances the main looper by 50 ms, and polling ends once currentTimeMillis
        // passes end.
        idleUntil("the strip's turn", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return System.currentTimeMillis() > end;
            }
        });
    }

    @Test
    public void leavingBeforeTheIndexAnswerRendersNothing() throws Exception {
        // The latch goes to answerAllWith together with an answer that holds only a sale end time.
        // It is counted down only after the activity has been destroyed.
        CountDownLatch left = new CountDownLatch(1);
        answerAllWith("{\"success\":true,\"data\":{\"aseckill\":{\"productList\":"
                + "{\"processProduct\":{\"endTime\":\"01:00:00\"}}}}}", left);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        left.countDown();
        // The answer must not reach the detached page (the countdown needs its activity).
        idleUntilAnswered(1);
    }

    @Test
    public void countdownShowsTheSaleEndTime() throws Exception {
        // Read before start(), so the allowed tick count covers all the setup time.
        long started = SystemClock.uptimeMillis();
        start();
        Recommend recommend = ReflectionHelpers.getField(
                activity.getSupportFragmentManager().getFragments().get(0), "recommend");
        long left = seconds(recommend.getAseckill().getProductList().getProcessProduct().getEndTime());
        String shown = countdown();
        // ticks is how many seconds the countdown has already run. It must be at least 0 and at
        // most the elapsed uptime rounded up to whole seconds; for example, 1200 ms allows (1200 +
        // 999) / 1000 = 2.
        long ticks = left - seconds(shown);
        assertTrue(shown, shown.matches("\\d:\\d\\d:\\d\\d") && ticks >= 0
                && ticks <= (SystemClock.uptimeMillis() - started + 999) / 1000);
        // Run down to about 0:07:05 (or 0:00:05): hours unpadded, minutes and seconds padded.
        long target = left - ticks > 425 ? 425 : Math.min(5, left - ticks);
        // With remaining = left - ticks, a remaining time above 425 s runs down to 425 (7 min 5
        // s): 3600 s left means idling 3175 s and expecting 0:07:0x. Otherwise it runs down to
        // min(5, remaining) and expects 0:00:0x.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left - ticks - target));
        assertTrue(countdown(), countdown().matches(target == 425 ? "0:07:0\\d" : "0:00:0\\d"));
    }

    @Test
    public void articleStripRotates() throws Exception {
        start();
        final List<String> titles = Arrays.asList("新品上架：星河 S1 Pro 今日开售", "满200减20，满300减40，满500减80", "会员日：零食饮料全场包邮");
        // The expected next title is the one after the title now shown, and % 3 wraps the third
        // title back to the first.
        final String next = titles.get((titles.indexOf(text(R.id.tvArticle)) + 1) % 3);
        // The poll advances the looper 50 ms at a time until the strip shows that title.
        idleUntil("next title", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return text(R.id.tvArticle).equals(next);
            }
        });
        // The strip opens the shown article: ids follow the titles' order.
        assertOpens("https://h5.mall.example/Article/Detail?id=" + (titles.indexOf(next) + 1), tap(R.id.llArticle));
    }

    @Test
    public void sectionTapsOpenTheirPages() throws Exception {
        start();
        // The flash type, coupon and clearance rows each open their own target.
        assertOpens("https://h5.mall.example/activity/TimeBuyProductList", tap(R.id.llFlashType));
        assertOpens("https://h5.mall.example/activity/CouponList", tap(R.id.rlCoupon));
        assertOpens(ClearanceProductsActivity.class, tap(R.id.rlClearance));
    }

    @Test
    public void merchantMenuOpensItsScreens() throws Exception {
        start();
        // ivShowData reveals the llType menu. Picking the add-product entry passes the save URL as
        // an extra and hides the menu again.
        view(R.id.ivShowData).performClick();
        assertEquals(View.VISIBLE, view(R.id.llType).getVisibility());
        Intent add = tap(R.id.llFbsp);
        assertOpens(AddProductActivity.class, add);
        assertEquals("https://api.mall.example/api/product/saveproduct", add.getStringExtra("saveProduct"));
        assertEquals(View.GONE, view(R.id.llType).getVisibility());
        assertOpens(InventorySystemActivity.class, tap(R.id.llKcgl));
        assertOpens("https://h5.mall.example/Shop/VShopPreview", tap(R.id.llWddp));
    }

    @Test
    public void staffSeesOnlyPrivilegedEntries() throws Exception {
        // As staff 5 with the CreateProduct and datacenter privileges, the llFbsp and llSjzx
        // entries stay visible while llKcgl and llDpsp are hidden.
        PrefsUtils.putInt("staffId", 5);
        PrefsUtils.putString("pprivilegelist", "CreateProduct,datacenter");
        start();
        assertEquals(View.VISIBLE, view(R.id.llFbsp).getVisibility());
        assertEquals(View.GONE, view(R.id.llKcgl).getVisibility());
        assertEquals(View.GONE, view(R.id.llDpsp).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.llSjzx).getVisibility());
    }

    @Test
    public void refusedSessionLogsOut() throws Exception {
        // Signed in with an unknown token, the user gets a refused index answer. The token and the
        // user name remain, while the user id is cleared to "".
        signIn("tok-unknown", "1001", "alice");
        start();
        assertEquals("tok-unknown", PrefsUtils.getToken());
        assertEquals("alice", PrefsUtils.getUserName());
        assertEquals("", PrefsUtils.getUserId());
        // The default of true makes a missing isLogin key fail the check, so the key must be
        // stored as false. A timeout toast follows, MainActivity finishes and LoginActivity opens.
        assertFalse(activity.getSharedPreferences("online", Context.MODE_PRIVATE).getBoolean("isLogin", true));
        assertEquals("登录超时，已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertOpens(LoginActivity.class, shadowOf(activity).getNextStartedActivity());
    }
}
