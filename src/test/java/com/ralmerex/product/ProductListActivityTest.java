package com.ralmerex.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.example.online.R;
import com.example.online.ShopTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest extends ShopTestSupport {

    @Test
    public void firstPageShowsTheIntentsCategory() throws Exception {
        Intent intent = new Intent().putExtra("categoryId", 11).putExtra("categoryName", "手机");
        ProductListActivity activity = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        idleUntilAnswered(1);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertTrue(lastSent("GetList").contains("\"categoryId\":11"));
        assertEquals(6, productNames(list).size());
    }
}
