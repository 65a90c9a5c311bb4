/*
 * Robolectric tests of ProductListActivity's error handling against the stub server from
 * ShopTestSupport. A first page asked of a missing path toasts data_fail and stops the refresh
 * spinner. With the server stopped, it toasts not_network. A load-more that fails shows the retry
 * footer and keeps pageIndex at 1.
 */
package com.example.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.ralmerex.product.ProductListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * A request with no answer toasts not_network; an answer with another status toasts data_fail.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest extends ShopTestSupport {

    /**
     * Waits for exactly one more request than before, the first page, to be sent and answered.
     */
    private ProductListActivity start() throws Exception {
        int before = sentCount();
        ActivityController<ProductListActivity> controller = Robolectric.buildActivity(ProductListActivity.class).setup();
        idleUntilAnswered(before + 1);
        return controller.get();
    }

    @Test
    public void firstPageWithoutAnswerOrWithAnotherStatusToasts() throws Exception {
        // The /missing prefix makes the stub server answer with another status instead of the
        // product list.
        System.setProperty("api.base", "http://127.0.0.1:" + server.port() + "/missing");
        ProductListActivity activity = start();
        assertEquals(activity.getString(R.string.data_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeLayout)).isRefreshing());

        server.stop();
        // The second start's toast is checked with the first activity's strings, which resolve to
        // the same text.
        start();
        assertEquals(activity.getString(R.string.not_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoadMoreShowsRetryAndKeepsThePage() throws Exception {
        final ProductListActivity activity = start();
        final RecyclerView list = activity.findViewById(R.id.recyclerview);
        server.stop();
        // Scrolling to the last item reaches the footer, which starts the load-more request that
        // fails.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil("the failed footer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list).contains("加载失败，点击重试");
            }
        });
        // Read by reflection: the failed page is not counted, so the index stays 1.
        assertEquals(1, (int) ReflectionHelpers.getField(activity, "pageIndex"));
        assertEquals(activity.getString(R.string.not_network), ShadowToast.getTextOfLatestToast());
    }
}
