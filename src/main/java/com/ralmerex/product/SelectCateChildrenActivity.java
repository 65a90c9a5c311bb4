/*
 * Lists the child categories handed over in the launching intent and, once one is tapped, opens a
 * follow-up screen with both the parent name and the chosen child. initView builds the list and
 * its adapter from createSuccessView, and initData later reads the intent extras and fills that
 * adapter. The int flag extra decides which screen opens next, and the tap also closes this screen
 * and the parent category picker.
 */
package com.ralmerex.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.base.adapter.BaseRecyclerAdapter;
import com.base.adapter.ItemViewHolder;
import com.ralmerex.config.ActivityStack;
import com.ralmerex.config.AppUtils;
import com.ralmerex.home.BankEditActivity;
import com.ralmerex.model.Category;
import com.ralmerex.product.adapter.CategoryAdapter;
import com.example.online.BaseActivity2;
import com.example.online.R;

import java.util.List;

public class SelectCateChildrenActivity extends BaseActivity2 {
    /**
     * 二级分类列表
     */
    private List<Category> childCategories;
    /**
     * 分类名称
     */
    private String cateName;
    /**
     * Created in initView; initData depends on it already existing when it calls setData.
     */
    private CategoryAdapter categoryAdapter;
    // flag values that choose the screen opened after a category is picked
    private final int bankFlag = -111;
    private final int wantBuyFlag = -222;
    /**
     * Read from the "flag" extra; any value other than bankFlag or wantBuyFlag, including the
     * default 0, leads to AddProductActivity.
     */
    private int flag;

    @Override
    protected void initTitle() {
        tvTitle.setText("选择分类");
    }

    @Override
    protected View createSuccessView() {
        View  contentView = AppUtils.inflate(R.layout.aty_select_region);
        initView(contentView);
        return contentView;
    }

    @Override
    protected View createEmptyView() {
        return AppUtils.inflate(R.layout.loadpage_empty);
    }

    @Override
    protected void initView(View contentView) {
        RecyclerView rvCategory = (RecyclerView) contentView.findViewById(R.id.recyclerview);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider));
        rvCategory.addItemDecoration(dividerItemDecoration);
        // Starts with no data; items arrive only through setData in initData.
        categoryAdapter = new CategoryAdapter(context, null,false);
        categoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Category>() {
            @Override
            public void onItemClick(ItemViewHolder holder, Category category, int position) {
               // AddProductActivity is the fallback target, replaced only when flag matches one of
               // the two flag constants.
               Intent jumpIntent = new Intent(context, AddProductActivity.class);
               if (flag == bankFlag) {
                   jumpIntent = new Intent(context, BankEditActivity.class);
               }else if(flag == wantBuyFlag){
                   jumpIntent = new Intent(context, WantBuyActivity.class);
               }
               // The receiving screen gets the parent name as a string and the picked child as a
               // Parcelable under "cate".
               jumpIntent.putExtra("cateName", cateName);
               Bundle bundle = new Bundle();
               bundle.putParcelable("cate", category);
               jumpIntent.putExtras(bundle);
               startActivity(jumpIntent);
               // Closing SelectCateActivity as well means going back from the opened screen skips
               // both category pickers.
               ActivityStack.getInstance().finishActivity(SelectCateActivity.class);
               finish();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvCategory.setLayoutManager(layoutManager);
        rvCategory.setAdapter(categoryAdapter);
    }

    @Override
    protected void initData() {
        showSuccessView();
        // A missing "flag" extra yields 0, so the default AddProductActivity path is used.
        flag = getIntent().getIntExtra("flag",0);
        cateName = getIntent().getStringExtra("cateName");
        childCategories = getIntent().getParcelableArrayListExtra("children");
        // A null or empty list skips setData, leaving the list blank.
        if (childCategories != null&&childCategories.size()>0){
            categoryAdapter.setData(childCategories);
        }
    }
}
