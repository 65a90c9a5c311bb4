package com.ralmerex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.SearchActivity;
import com.example.online.ShopTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GoodsFragmentTest extends ShopTestSupport {
    private MainActivity activity;

    /** MainActivity with its home page loaded. */
    private void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntilAnswered(1);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerview);
    }

    private List<String> listRequests() {
        List<String> pages = new ArrayList<>();
        synchronized (sent) {
            for (String s : sent) {
                if (s.contains("GetList")) pages.add(s.substring(s.indexOf(' ') + 1));
            }
        }
        return pages;
    }

    @Test
    public void goodsTabShowsTheFirstPage() throws Exception {
        start();
        activity.findViewById(R.id.tvTabGoods).performClick();
        idleUntilAnswered(2);
        assertTrue(lastSent("GetList").contains("\"pageIndex\":1,\"pageSize\":20,\"categoryId\":0,"));
        assertEquals(20, productNames(list()).size());
        assertTrue(texts(list()).contains("星河 S1 手机"));
    }

    @Test
    public void searchResultListsTheMatches() throws Exception {
        start();
        activity.findViewById(R.id.btnSearch).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        shadowOf(activity).receiveResult(search, 1, new Intent().putExtra("strSearch", "耳机"));
        idleUntilAnswered(3);
        assertTrue(lastSent("GetList").contains("\"searchContent\":\"耳机\""));
        List<String> names = productNames(list());
        assertEquals(5, names.size());
        for (String name : names) assertTrue(name, name.contains("耳机"));
    }

    @Test
    public void refusedSessionReloadsPageOne() throws Exception {
        start();
        signIn("tok-unknown", "1001", "alice");
        activity.findViewById(R.id.tvTabGoods).performClick();
        idleUntil("reload after 401", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listRequests().size() >= 2;
            }
        });
        for (String body : listRequests().subList(0, 2)) {
            assertTrue(body, body.startsWith("{\"pageIndex\":1,"));
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
