package com.example.online;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Screen whose layout holds a cart icon: subclasses set the layout, then find their views and
 * bind their listeners.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    protected Context context;
    protected View cartView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentLayout();
        cartView = findViewById(R.id.ivCart);
        initViews();
        bindListeners();
    }

    protected abstract void setContentLayout();

    protected abstract void initViews();

    protected abstract void bindListeners();
}
