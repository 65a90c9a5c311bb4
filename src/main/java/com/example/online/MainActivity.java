package com.example.online;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ralmerex.config.SearchListener;
import com.ralmerex.fragment.GoodsFragment;
import com.ralmerex.home.index.RecommendFragment;

/**
 * The start screen: the home page and the product list on two tabs, and a search button whose
 * keyword goes to the product list.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private static final int searchRequest = 1;
    private RecommendFragment recommendFragment;
    private GoodsFragment goodsFragment;
    private TextView recommendTab, goodsTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        recommendTab = (TextView) findViewById(R.id.tvTabRecommend);
        goodsTab = (TextView) findViewById(R.id.tvTabGoods);
        recommendTab.setOnClickListener(this);
        goodsTab.setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        showTab(false);
    }

    /**
     * Shows the product list (true) or the home page, adding its fragment the first time.
     */
    private void showTab(boolean goods) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (recommendFragment == null) {
            recommendFragment = new RecommendFragment();
            transaction.add(R.id.flContainer, recommendFragment);
        }
        if (goods && goodsFragment == null) {
            goodsFragment = new GoodsFragment();
        }
        if (goods && !goodsFragment.isAdded()) {
            transaction.add(R.id.flContainer, goodsFragment);
        }
        if (goods) {
            transaction.hide(recommendFragment).show(goodsFragment);
        } else {
            transaction.show(recommendFragment);
            if (goodsFragment != null) {
                transaction.hide(goodsFragment);
            }
        }
        transaction.commitNow();
        recommendTab.setSelected(!goods);
        goodsTab.setSelected(goods);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTabRecommend:
                showTab(false);
                break;
            case R.id.tvTabGoods:
                showTab(true);
                break;
            case R.id.btnSearch:
                startActivityForResult(new Intent(this, SearchActivity.class), searchRequest);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SearchActivity answers result code 1 with the keyword as "strSearch".
        if (requestCode == searchRequest && resultCode == 1) {
            // A new list gets the keyword before it is added, so its first load carries it; only
            // a list that had already loaded is asked to search again.
            boolean loaded = goodsFragment != null;
            if (!loaded) {
                goodsFragment = new GoodsFragment();
            }
            SearchListener listener = goodsFragment;
            listener.setSearchKeyword(data.getStringExtra("strSearch"));
            showTab(true);
            if (loaded) {
                listener.onSearch();
            }
        }
    }
}
