/*
 * Robolectric tests for SelectCateChildrenActivity. Each test opens it with a parent category name
 * and two child categories as intent extras. One test checks that the list shows the children in
 * order. The other checks that picking a child starts the screen chosen by the "flag" extra,
 * passes the name and the chosen Category, and finishes both pickers.
 */
package com.ralmerex.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.example.online.R;
import com.example.online.ShopTestSupport;
import com.ralmerex.config.JsonUtil;
import com.ralmerex.home.BankEditActivity;
import com.ralmerex.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SelectCateChildrenActivityTest extends ShopTestSupport {

    /**
     * A null flag leaves the "flag" extra out entirely, which is different from sending any
     * number.
     */
    private static SelectCateChildrenActivity open(Integer flag) {
        Intent intent = new Intent().putExtra("cateName", "数码").putParcelableArrayListExtra("children",
                new ArrayList<>(JsonUtil.parseCategories("[{categoryId:11,categoryName:手机,pdtTypeId:1},"
                        + "{categoryId:12,categoryName:耳机,pdtTypeId:2}]")));
        if (flag != null) {
            intent.putExtra("flag", flag);
        }
        return Robolectric.buildActivity(SelectCateChildrenActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheChildren() {
        RecyclerView list = open(null).findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("手机", "耳机"), texts(list));
    }

    @Test
    public void pickOpensTheFlagsScreenAndClosesBothPickers() {
        // Each case pairs a flag with the screen it should open. The null case checks the default
        // when no flag is sent.
        Object[][] cases = {{null, AddProductActivity.class}, {-111, BankEditActivity.class}, {-222, WantBuyActivity.class}};
        for (Object[] c : cases) {
            // A fresh parent picker is built for each case so that the check on its finishing
            // state applies to that round alone.
            Activity parent = Robolectric.buildActivity(SelectCateActivity.class).setup().get();
            SelectCateChildrenActivity activity = open((Integer) c[0]);
            RecyclerView list = activity.findViewById(R.id.recyclerview);
            // Position 1 is the second child, 耳机 with categoryId 12, which is why the extra is
            // expected to carry 12.
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), next.getComponent().getClassName());
            assertEquals("数码", next.getStringExtra("cateName"));
            assertEquals(12, ((Category) next.getParcelableExtra("cate")).getCategoryId());
            assertTrue(parent.isFinishing());
            assertTrue(activity.isFinishing());
        }
    }
}
