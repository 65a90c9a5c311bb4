/*
 * Drives ProductListActivity from its intent extras through paging, sorting, category and filter
 * popups, search and product taps. Every test begins with start(intent), which fills activity,
 * list and swipe and waits for the first GetList answer. The helpers click and wait for the n-th
 * answer, read the last GetList body as JSON through request(), and fetch the latest popup from
 * the application's shadow. tapText finds a shown view by its text and clicks it the way a finger
 * would reach it, so it works both for popups built from clickable rows and for AdapterView lists.
 * The n passed to each tap is the running total of answers, so a tap that keeps the same n must
 * send no request.
 */
package com.ralmerex.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.online.LoginActivity;
import com.example.online.R;
import com.example.online.SearchActivity;
import com.example.online.ShopTestSupport;
import com.ralmerex.model.Product;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest extends ShopTestSupport {
    /**
     * Category 11 in its default order, which is the order the list returns to once the sort is
     * dropped or the filters are reset.
     */
    private static final List<String> PHONES = Arrays.asList("星河 S1 手机", "星河 S1 Pro 手机", "青柠 Lite 手机",
            "青柠 Max 手机", "远航 Note 手机", "远航 Ultra 手机");
    private ProductListActivity activity;
    private RecyclerView list;
    private SwipeRefreshLayout swipe;

    @Test
    public void firstPageIsTheIntentsCategoryAndKeyword() throws Exception {
        // The intent supplies category 1, its name and a keyword, and the first request carries
        // all three. With only 3 matches the footer reads "没有更多了" at once, and no second request
        // is sent.
        start(new Intent().putExtra("categoryId", 1).putExtra("categoryName", "数码").putExtra("strSearch", "星河"));
        JSONObject request = request();
        assertEquals(1, request.getInt("pageIndex"));
        assertEquals(1, request.getInt("categoryId"));
        assertEquals("星河", request.getString("searchContent"));
        assertEquals(Arrays.asList("星河 S1 手机", "星河 S1 Pro 手机", "星河 蓝牙耳机"), productNames(list));
        assertEquals("星河", text(activity.findViewById(R.id.tvSearch)));
        assertEquals("数码", text(activity.findViewById(R.id.tvCate)));
        assertFalse(swipe.isRefreshing());
        assertTrue(scrollToEnd().contains("没有更多了"));
        assertEquals(1, sentCount());
    }

    @Test
    public void loadMoreAppendsTheShortLastPageAndRefreshStartsAgain() throws Exception {
        start(new Intent());
        assertEquals(20, rows(list).size());
        scrollToEnd();
        idleUntilAnswered(2);
        assertEquals(2, request().getInt("pageIndex"));
        assertEquals(33, rows(list).size());
        assertEquals("原味坚果礼盒", productNames(list).get(21));
        assertTrue(scrollToEnd().contains("没有更多了"));
        assertEquals(2, sentCount());

        // The listener is taken from SwipeRefreshLayout's private mListener field and called
        // directly, as a pull would call it. Page 1 is asked for again and the list drops back to
        // 20 rows.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        idleUntilAnswered(3);
        assertEquals(1, request().getInt("pageIndex"));
        assertEquals(20, rows(list).size());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void refusedNextPageKeepsTheRowsAndThePage() throws Exception {
        start(new Intent());
        // Every answer is now refused. Page 2 is asked for, the 20 rows stay, pageIndex stays at 1
        // and the footer turns into the retry text.
        answerAllWith("{\"success\":false,\"message\":\"系统繁忙\"}");
        scrollToEnd();
        idleUntilAnswered(2);
        assertEquals(2, request().getInt("pageIndex"));
        assertEquals(20, rows(list).size());
        assertEquals(1, (int) ReflectionHelpers.getField(activity, "pageIndex"));
        assertTrue(texts(list).contains("加载失败，点击重试"));
    }

    @Test
    public void sortEntryOrdersByTimeAndTheFirstEntryDropsTheSort() throws Exception {
        start(new Intent().putExtra("categoryId", 11));
        // Opening the sort popup sends no request, so one answer is enough. The time entry then
        // reloads with createtime desc as the second answer, reorders the six phones, updates the
        // label and closes the popup.
        tap(activity.findViewById(R.id.llOrderby), 1);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        tapText(popup.getContentView(), "上架时间 ↓", 2);
        assertEquals("createtime", request().getString("sortField"));
        assertEquals("desc", request().getString("orderMethod"));
        assertEquals(Arrays.asList("远航 Ultra 手机", "青柠 Max 手机", "星河 S1 Pro 手机", "远航 Note 手机",
                "星河 S1 手机", "青柠 Lite 手机"), productNames(list));
        assertEquals("上架时间 ↓", text(activity.findViewById(R.id.tvOrderby)));
        assertFalse(popup.isShowing());

        // Reopening sends nothing. The first entry's request has no sortField, which brings back
        // the default order.
        tap(activity.findViewById(R.id.llOrderby), 2);
        tapText(popup.getContentView(), "综合", 3);
        assertFalse(request().has("sortField"));
        assertEquals(PHONES, productNames(list));
    }

    @Test
    public void priceTapsSortAscendingThenDescending() throws Exception {
        start(new Intent().putExtra("categoryId", 11));
        ImageView icon = activity.findViewById(R.id.ivPrice);
        // The first price tap sorts ascending, and the second sorts descending, giving the same
        // six prices reversed. The icon switches between icon_jts and icon_jtx to match.
        tap(activity.findViewById(R.id.llPrice), 2);
        assertEquals("cprice", request().getString("sortField"));
        assertEquals("asc", request().getString("orderMethod"));
        List<Double> prices = prices();
        assertEquals(Arrays.asList(899.0, 1299.0, 1599.0, 1999.0, 2599.0, 3299.0), prices);
        assertEquals(R.drawable.icon_jts, shadowOf(icon.getDrawable()).getCreatedFromResId());

        tap(activity.findViewById(R.id.llPrice), 3);
        assertEquals("desc", request().getString("orderMethod"));
        Collections.reverse(prices);
        assertEquals(prices, prices());
        assertEquals(R.drawable.icon_jtx, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void categoryPopupPickReloadsThatCategory() throws Exception {
        start(new Intent());
        // Opening the category popup sends the getnewcatelist request as the second answer, and it
        // lists the four top categories.
        tap(activity.findViewById(R.id.tvCate), 2);
        lastSent("getnewcatelist");
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        assertEquals(Arrays.asList("数码", "服装", "食品", "家居"), texts(popup.getContentView()));
        // Tapping the parent only shows its children and sends nothing. Picking a child reloads
        // category 22 as the third answer.
        tapText(popup.getContentView(), "服装", 2);
        tapText(popup.getContentView(), "女装", 3);
        assertEquals(22, request().getInt("categoryId"));
        assertEquals("女装", text(activity.findViewById(R.id.tvCate)));
        assertEquals(Arrays.asList("女士碎花连衣裙", "女士针织开衫", "女士阔腿裤", "女士防晒外套", "女士纯色T恤"), productNames(list));
        assertFalse(popup.isShowing());

        tap(activity.findViewById(R.id.tvCate), 3);
        assertTrue(popup.isShowing());
        // "全部" in the same popup reloads the parent, category 2, and puts the parent's name back
        // on the label.
        tapText(popup.getContentView(), "全部", 4);
        assertEquals(2, request().getInt("categoryId"));
        assertEquals("服装", text(activity.findViewById(R.id.tvCate)));
        assertEquals(10, rows(list).size());
    }

    @Test
    public void filterOkSendsThePriceRangeAndAnEmptyNextPageKeepsThePage() throws Exception {
        start(new Intent());
        // The filter popup opens without a request. OK then sends both bounds as the strings
        // typed, and every shown price falls within 2 to 159.
        tap(activity.findViewById(R.id.llShuaixuan), 1);
        View filter = popup().getContentView();
        ((EditText) filter.findViewById(R.id.etMinPrice)).setText("2");
        ((EditText) filter.findViewById(R.id.etMaxPrice)).setText("159");
        tap(filter.findViewById(R.id.btnOk), 2);
        assertEquals("2", request().getString("PriceMin"));
        assertEquals("159", request().getString("PriceMax"));
        assertFalse(popup().isShowing());
        for (double price : prices()) {
            assertTrue(price >= 2 && price <= 159);
        }
        assertEquals(20, rows(list).size());

        // The filtered page 2 comes back empty while still carrying the range. The rows stay at
        // 20, the end footer shows and pageIndex stays at 1, so the empty page is not counted.
        scrollToEnd();
        idleUntilAnswered(3);
        assertEquals(2, request().getInt("pageIndex"));
        assertEquals("159", request().getString("PriceMax"));
        assertEquals(20, rows(list).size());
        assertTrue(scrollToEnd().contains("没有更多了"));
        assertEquals(1, (int) ReflectionHelpers.getField(activity, "pageIndex"));
    }

    @Test
    public void tickedAttributeValueReloadsWithAttrsAndResetClearsThem() throws Exception {
        start(new Intent().putExtra("categoryId", 11).putExtra("pdtTypeId", 1));
        // With pdtTypeId 1, opening the filter fetches that type's attributes. Ticking one value
        // reloads with a single attribute entry that holds only that value, and the first two
        // phones remain.
        tap(activity.findViewById(R.id.llShuaixuan), 2);
        assertTrue(lastSent("getattribute").endsWith("pdttypeid=1"));
        View filter = popup().getContentView();
        tapText(filter, "星河", 3);
        assertEquals("[{\"attributeId\":1,\"inputtype\":1,\"attributevalueEntitys\":[{\"attrvalueId\":101,\"attrvalue\":\"星河\"}]}]",
                request().getJSONArray("attrs").toString());
        assertEquals(PHONES.subList(0, 2), productNames(list));
        assertTrue(withText(filter, "星河").isSelected());

        ((EditText) filter.findViewById(R.id.etMaxPrice)).setText("1500");
        // The tick stays when a max price of 1500 is added, which leaves one phone. Reopening
        // sends nothing, and reset then clears the bounds, the attrs, the tick and the field as
        // the fifth answer.
        tap(filter.findViewById(R.id.btnOk), 4);
        assertEquals(PHONES.subList(0, 1), productNames(list));
        tap(activity.findViewById(R.id.llShuaixuan), 4);
        tap(filter.findViewById(R.id.btnReset), 5);
        JSONObject request = request();
        assertFalse(request.has("PriceMin") || request.has("PriceMax"));
        assertEquals(0, request.getJSONArray("attrs").length());
        assertEquals(PHONES, productNames(list));
        assertFalse(withText(filter, "星河").isSelected());
        assertEquals("", text(filter.findViewById(R.id.etMaxPrice)));
    }

    @Test
    public void searchResultReloadsWithTheKeyword() throws Exception {
        start(new Intent());
        tap(activity.findViewById(R.id.llSearch), 1);
        // The search button starts SearchActivity with flag 1. Result code 1 with a keyword then
        // reloads the list and shows the keyword.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("flag", 0));
        shadowOf(activity).receiveResult(search, 1, new Intent().putExtra("strSearch", "耳机"));
        idleUntilAnswered(2);
        assertEquals("耳机", request().getString("searchContent"));
        assertEquals("耳机", text(activity.findViewById(R.id.tvSearch)));
        assertEquals(Arrays.asList("星河 蓝牙耳机", "青柠 降噪耳机", "远航 头戴耳机", "运动挂耳耳机", "头戴游戏耳机"), productNames(list));
    }

    @Test
    public void productTapOpensItsDetailPage() throws Exception {
        start(new Intent().putExtra("categoryId", 11));
        // Tapping the second phone's name opens its detail page as a VIEW intent with id=2 in the
        // URL.
        tapText(list, "星河 S1 Pro 手机", 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, detail.getAction());
        assertEquals("https://h5.shop.example/Product/Detail?id=2", detail.getDataString());
    }

    @Test
    public void unauthorizedAnswerOpensLogin() throws Exception {
        // The unknown token makes the first answer open LoginActivity, and the refresh spinner
        // must not keep turning.
        signIn("tok-unknown", "1001", "alice");
        start(new Intent());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(swipe.isRefreshing());
    }

    private void start(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerview);
        swipe = activity.findViewById(R.id.swipeLayout);
        idleUntilAnswered(1);
    }

    /** Clicks view, then waits until n requests were answered. */
    private void tap(View view, int n) throws Exception {
        view.performClick();
        idleUntilAnswered(n);
    }

    /** Taps the shown text as a finger would: on its clickable row, or as its list's item. */
    private void tapText(View root, String text, int n) throws Exception {
        View view = withText(root, text);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            tap(view, n);
        } else {
            AdapterView<?> parent = (AdapterView<?>) view.getParent();
            int position = parent.getPositionForView(view);
            parent.performItemClick(view, position, parent.getItemIdAtPosition(position));
            idleUntilAnswered(n);
        }
    }

    /**
     * Searches depth first, children in order. A view matches only when it is shown and its text
     * is equal, so copies in hidden popups are skipped; null comes back when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(text(view)) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The body follows the first space of the last GetList entry.
     */
    private JSONObject request() throws Exception {
        String sent = lastSent("GetList");
        return new JSONObject(sent.substring(sent.indexOf(' ') + 1));
    }

    private List<Double> prices() {
        List<Double> prices = new ArrayList<>();
        // The list's rows are Product objects, so each one is cast to read its price.
        for (Object product : rows(list)) {
            prices.add(((Product) product).getPrice());
        }
        return prices;
    }

    /** Scrolls the list to its footer (a loading footer asks for the next page) and gives its texts. */
    private List<String> scrollToEnd() throws Exception {
        // The footer is the last item. Waiting for every sent request lets any page the footer
        // asked for arrive before the texts are read.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntilAnswered(sentCount());
        return texts(list);
    }

    /**
     * The application's shadow gives the most recently shown popup.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
