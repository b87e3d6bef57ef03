/*
 * Gives every screen one fixed start-up sequence: after the framework's own onCreate, the
 * subclass's layout becomes the content view, and the three hooks then run once per creation, so
 * views exist before they are bound and data is loaded before the ui that shows it is set up.
 */
package com.eldanix.videos.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base screen: lays out getLayoutId(), then runs bindViews, initData and setupUi in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay before bindViews, because bindViews works on the views of this layout and none
        // exist until it is set.
        setContentView(getLayoutId());
        bindViews();
        // Runs before setupUi so that the action bar and ui setup can use whatever initData read
        // from the intent or loaded.
        initData();
        setupUi();
    }

    /**
     * Layout set as the content view.
     */
    public abstract int getLayoutId();

    /**
     * Binds the views of the layout; runs right after it is set.
     */
    public abstract void bindViews();

    /**
     * Reads the intent and loads the screen's data.
     */
    public abstract void initData();

    /**
     * Sets up the action bar and the rest of the ui.
     */
    public abstract void setupUi();
}
