/*
 * Robolectric tests of BaseRecyclerAdapter's footer and empty view, driven through ProductAdapter
 * on a real RecyclerView. setUp wires the three footer layouts and records the isReload flag of
 * each load-more call. lastRowText lays the list out and idles the main looper, then reads the
 * last child. The tests step the footer through loading, failed, a retry click, end and hidden,
 * and check that the empty view stands in for missing rows.
 */
package com.base.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.config.JsonUtil;
import com.ralmerex.goods.adapter.ProductAdapter;
import com.ralmerex.model.ProductData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerAdapterTest {
    /**
     * Each onLoadMore call appends its isReload flag, so toString shows the calls in order, e.g.
     * [false, true].
     */
    private final List<Boolean> loadMoreCalls = new ArrayList<>();
    private RecyclerView list;
    private ProductAdapter adapter;

    private void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Null data with openLoadMore true: the adapter starts with no rows and the footer
        // enabled, as emptyViewStandsAloneWithoutRows checks with a count of 0.
        adapter = new ProductAdapter(activity, null, true);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setLoadFailedView(R.layout.load_failed_layout);
        adapter.setLoadEndView(R.layout.load_end_layout);
        adapter.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                loadMoreCalls.add(isReload);
            }
        });
        list.setAdapter(adapter);
        activity.setContentView(list);
    }

    /** The text of the last row on screen after the list is laid out and the looper idled. */
    private String lastRowText() {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        // The 2000px height fits these small pages, so the last child is the footer or the last
        // row.
        return firstText(list.getChildAt(list.getChildCount() - 1));
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // Depth-first search: returns the first TextView's text, or null when the subtree has
        // none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    private static ProductData page(String rows) {
        // Wraps the given rows in a ProductData page; total is fixed at 3 whatever the row count.
        return JsonUtil.fromJson("{\"total\":3,\"rows\":[" + rows + "]}", ProductData.class);
    }

    @Test
    public void footerLoadsOnceFailsRetriesAndEnds() {
        setUp();
        adapter.setData(page("{\"productName\":\"a\"},{\"productName\":\"b\"}").getRows());
        // Rows a and b plus the loading footer give 3.
        assertEquals(3, adapter.getItemCount());
        assertEquals("正在加载…", lastRowText());
        // A second layout must not ask for more again, so the calls stay [false].
        lastRowText();
        assertEquals("[false]", loadMoreCalls.toString());

        adapter.showLoadFailed();
        assertEquals("加载失败，点击重试", lastRowText());
        // Child 2 is the footer after rows a and b; clicking the failed footer calls
        // onLoadMore(true).
        list.getChildAt(2).performClick();
        assertEquals("[false, true]", loadMoreCalls.toString());

        adapter.addData(page("{\"productName\":\"c\"}").getRows());
        adapter.showLoadEnd();
        assertEquals("没有更多了", lastRowText());
        // Three rows plus the end footer give 4, and the calls stay at 2, so the end footer loads
        // nothing.
        assertEquals(4, adapter.getItemCount());
        assertEquals(2, loadMoreCalls.size());

        adapter.hideLoadMore();
        assertEquals("c", lastRowText());
        // Hiding the footer leaves only the rows a, b and c.
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void emptyViewStandsAloneWithoutRows() {
        setUp();
        assertEquals(0, adapter.getItemCount());
        TextView empty = new TextView(list.getContext());
        empty.setText("empty");
        adapter.setEmptyView(empty);
        assertEquals("empty", lastRowText());
        // With no rows, the empty view counts as the one item.
        assertEquals(1, adapter.getItemCount());
        adapter.setData(page("{\"productName\":\"a\"}").getRows());
        adapter.clearData();
        // clearData brings the empty view back as the single item.
        assertEquals(1, adapter.getItemCount());
        assertEquals("[]", loadMoreCalls.toString());
    }
}
