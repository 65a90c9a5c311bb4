/*
 * Drives the goods list inside MainActivity under Robolectric. start() builds the activity and
 * waits for the home page's answer. Each test then taps the goods tab, search or a sort control
 * and checks two things: the GetList bodies kept in the shared sent log, and the rows the
 * RecyclerView shows. Every test calls start() first, because list(), search() and the reflection
 * reads all use the activity field it sets. Private fragment fields are read by reflection to
 * check the page counter and the filter popup.
 */
package com.ralmerex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.example.online.LoginActivity;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.SearchActivity;
import com.example.online.ShopTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GoodsFragmentTest extends ShopTestSupport {
    private MainActivity activity;

    /** MainActivity with its home page loaded. */
    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One answer is awaited, for the home page's own request.
        idleUntilAnswered(1);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerview);
    }

    /**
     * Each log entry containing GetList is cut after its first space, which leaves the JSON body;
     * the bodies are returned in the order they were logged.
     */
    private List<String> listRequests() {
        List<String> pages = new ArrayList<>();
        // The loop holds sent's own lock, so additions made under that same lock cannot interleave
        // with the loop.
        synchronized (sent) {
            for (String s : sent) {
                if (s.contains("GetList")) pages.add(s.substring(s.indexOf(' ') + 1));
            }
        }
        return pages;
    }

    /** Searches keyword through SearchActivity's answer, as from the search button. */
    private void search(String keyword) {
        activity.findViewById(R.id.btnSearch).performClick();
        // The click only queues SearchActivity. receiveResult then hands back the keyword with
        // result code 1, as if that screen had finished.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        shadowOf(activity).receiveResult(search, 1, new Intent().putExtra("strSearch", keyword));
    }

    @Test
    public void goodsTabShowsTheFirstPage() throws Exception {
        start();
        activity.findViewById(R.id.tvTabGoods).performClick();
        // Two answers are needed: the home page, then page 1 of the goods tab, which asks for 20
        // rows in category 0.
        idleUntilAnswered(2);
        assertTrue(lastSent("GetList").contains("\"pageIndex\":1,\"pageSize\":20,\"categoryId\":0,"));
        assertEquals(20, productNames(list()).size());
        assertTrue(texts(list()).contains("星河 S1 手机"));
    }

    @Test
    public void refusedNextPageKeepsTheRowsAndThePage() throws Exception {
        start();
        activity.findViewById(R.id.tvTabGoods).performClick();
        idleUntilAnswered(2);
        // From here on every request is refused. Scrolling to the last row asks for page 2 and
        // gets success:false, yet the 20 rows stay and the fragment's pageIndex stays at 1.
        answerAllWith("{\"success\":false,\"message\":\"系统繁忙\"}");
        list().scrollToPosition(list().getAdapter().getItemCount() - 1);
        idleUntilAnswered(3);
        assertTrue(lastSent("GetList").contains("\"pageIndex\":2,"));
        assertEquals(20, rows(list()).size());
        GoodsFragment goods = ReflectionHelpers.getField(activity, "goodsFragment");
        assertEquals(1, (int) ReflectionHelpers.getField(goods, "pageIndex"));
    }

    @Test
    public void searchFromTheHomeTabListsTheMatches() throws Exception {
        start();
        search("耳机");
        // The second answer is the searched list. Every GetList body, the first included, must
        // carry the keyword, and all 5 names shown must contain it.
        idleUntilAnswered(2);
        // The new list's first load carries the keyword: no page-1 request without it races it.
        for (String body : listRequests()) assertTrue(body, body.contains("\"searchContent\":\"耳机\""));
        List<String> names = productNames(list());
        assertEquals(5, names.size());
        for (String name : names) assertTrue(name, name.contains("耳机"));
    }

    @Test
    public void searchThatMatchesNothingShowsTheEmptyView() throws Exception {
        start();
        activity.findViewById(R.id.tvTabGoods).performClick();
        idleUntilAnswered(2);
        // The search follows the goods tab, so the third answer is the empty result. The list then
        // holds no product rows, and its only text is the empty-view message.
        search("没有这种商品");
        idleUntilAnswered(3);
        assertTrue(rows(list()).isEmpty());
        assertEquals(Arrays.asList("没有相关商品"), texts(list()));
    }

    @Test
    public void refusedSessionOpensSignIn() throws Exception {
        start();
        // The unknown token gets a refusal. The wait polls until any activity start is queued;
        // that start must be LoginActivity, after only one GetList and with no toast shown.
        signIn("tok-unknown", "1001", "alice");
        activity.findViewById(R.id.tvTabGoods).performClick();
        idleUntil("the sign-in screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, listRequests().size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstOpenedOfflineSortsAndFiltersOnceOnline() throws Exception {
        start();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the tab click only shows the not_network toast.
        // idleUntilAnswered(2) after the price tap shows that the tab click sent nothing, so the
        // first goods request is the ascending cprice sort. The filter button then shows
        // filterWindow.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.tvTabGoods).performClick();
        assertEquals(activity.getString(R.string.not_network), ShadowToast.getTextOfLatestToast());
        shadowOf(manager).setActiveNetworkInfo(online);
        activity.findViewById(R.id.llPrice).performClick();
        idleUntilAnswered(2);
        assertTrue(lastSent("GetList").contains("\"sortField\":\"cprice\",\"orderMethod\":\"asc\""));
        activity.findViewById(R.id.llShuaixuan).performClick();
        GoodsFragment goods = ReflectionHelpers.getField(activity, "goodsFragment");
        assertTrue(ReflectionHelpers.<PopupWindow>getField(goods, "filterWindow").isShowing());
    }
}
