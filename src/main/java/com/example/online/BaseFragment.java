/*
 * Stacks the content, loading and error pages in one FrameLayout and shows exactly one of them by
 * visibility. All three live as long as the view, so switching pages keeps the content's state.
 * onCreateView shows the content and then calls loadData. The subclass's loadData and its answer
 * are expected to call showLoading, showError or showContent. A tap on the error page runs
 * loadData again.
 */
package com.example.online;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Page that is loading, failed (tap to retry) or showing its content. The content comes from
 * createView(); loadData() starts as soon as the page exists.
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    private View loadingView;
    private View errorView;
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is set before createView runs, so a subclass can use it while building its
        // content.
        context = getActivity();
        FrameLayout frame = new FrameLayout(context);
        contentView = createView();
        loadingView = inflater.inflate(R.layout.page_loading, frame, false);
        errorView = inflater.inflate(R.layout.page_error, frame, false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // Later children draw on top, but only one page is ever visible, so the order of these
        // adds does not decide what shows.
        frame.addView(contentView);
        frame.addView(loadingView);
        frame.addView(errorView);
        // Must run after all three views exist, because showPage sets the visibility of each of
        // them.
        showContent();
        loadData();
        return frame;
    }

    protected abstract View createView();

    protected abstract void loadData();

    public void showLoading() {
        showPage(loadingView);
    }

    public void showError() {
        showPage(errorView);
    }

    public void showContent() {
        showPage(contentView);
    }

    /**
     * Each call sets all three pages, so the chosen page becomes VISIBLE and the other two GONE; a
     * view that is none of them hides all three.
     */
    private void showPage(View page) {
        loadingView.setVisibility(page == loadingView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(page == errorView ? View.VISIBLE : View.GONE);
        contentView.setVisibility(page == contentView ? View.VISIBLE : View.GONE);
    }
}
