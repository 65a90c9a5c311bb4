package com.ralmerex.myview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmerex.config.ImageLoader;
import com.ralmerex.model.AdverImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图: a ViewPager over banner views that pages by itself, with a row of dots marking the
 * current page.
 */
public class MyImgScroll extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private OnBannerClickListener onBannerClickListener;
    private int interval;
    private float downX, downY;
    /**
     * The current touch moved beyond the slop, so it is no tap.
     */
    private boolean dragged;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            handler.postDelayed(this, interval);
        }
    };

    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }

    public MyImgScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * listener hears a tap (down and up without a drag) with the current page.
     */
    public void setOnSingleTouchListener(OnBannerClickListener listener) {
        onBannerClickListener = listener;
    }

    /**
     * Shows views as pages, loading images.get(i) into views.get(i) where that is an ImageView,
     * rebuilds dots with one dotLayout per page (its dotViewId view shows focusedDot for the
     * current page, normalDot for the others) and moves to the next page every ms, after the last
     * back to the first.
     */
    public void start(Activity activity, List<View> views, int ms, final LinearLayout dots, int dotLayout,
                      final int dotViewId, final int focusedDot, final int normalDot, List<AdverImage> images) {
        stopTimer();
        // A copy: the caller clears and refills its list for the next start.
        final List<View> pages = new ArrayList<>(views);
        dots.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i) instanceof ImageView) {
                ImageLoader.load(images.get(i).getImageFile(), 0, 0, (ImageView) pages.get(i));
            }
            View dot = activity.getLayoutInflater().inflate(dotLayout, dots, false);
            dot.findViewById(dotViewId).setBackgroundResource(i == 0 ? focusedDot : normalDot);
            dots.addView(dot);
        }
        clearOnPageChangeListeners();
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dots.getChildCount(); i++) {
                    dots.getChildAt(i).findViewById(dotViewId).setBackgroundResource(i == position ? focusedDot : normalDot);
                }
            }
        });
        interval = ms;
        handler.postDelayed(nextPage, interval);
    }

    public void stopTimer() {
        handler.removeCallbacks(nextPage);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    dragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged && onBannerClickListener != null && getAdapter() != null) {
                    onBannerClickListener.onBannerClick(getCurrentItem());
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
