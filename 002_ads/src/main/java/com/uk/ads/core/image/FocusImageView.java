/*
 * ImageView subclass whose only addition is a private focus method that calls requestFocus. The
 * single-Context constructor is the only public one, and SuppressLint silences the lint hint to
 * extend the AppCompat image view.
 */
package com.uk.ads.core.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可获取焦点的ImageView
 */
@SuppressLint({"AppCompatCustomView"})
public final class FocusImageView extends ImageView {
    public FocusImageView(Context context) {
        super(context);
    }

    private FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private FocusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 获取焦点 */
    private void focus() {
        requestFocus();
    }

}
