package com.example.online;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralmerex.config.AppUtils;

/**
 * Screen with a title bar over a page that is loading, failed (tap to retry) or showing its
 * content. Subclasses fill the title, read their data, then load.
 */
public abstract class BaseActivity2 extends Activity {
    protected Context context;
    protected TextView tvTitle;
    private FrameLayout contentLayout;
    private View successView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.base_activity);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        contentLayout = (FrameLayout) findViewById(R.id.flContent);
        initTitle();
        initData();
        // The content exists before loading starts, so an answer that arrives while the loading
        // view shows can already fill it in.
        if (successView == null) {
            successView = createSuccessView();
        }
        loadData();
    }

    protected void initTitle() {
    }

    protected abstract void initData();

    protected void loadData() {
    }

    protected abstract View createSuccessView();

    protected abstract View createEmptyView();

    protected abstract void initView(View view);

    public void showLoadingView() {
        showPage(AppUtils.inflate(context, R.layout.page_loading));
    }

    public void showErrorView() {
        View errorView = AppUtils.inflate(context, R.layout.page_error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        showPage(errorView);
    }

    /**
     * Shows the content, creating it if initData asks for it first.
     */
    public void showSuccessView() {
        if (successView == null) {
            successView = createSuccessView();
        }
        showPage(successView);
    }

    private void showPage(View page) {
        if (page.getParent() == contentLayout) {
            return;
        }
        contentLayout.removeAllViews();
        contentLayout.addView(page);
    }
}
