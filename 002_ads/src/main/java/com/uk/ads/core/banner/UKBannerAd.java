/*
 * Shows a banner inside an OttoAdView. It first clears the container and adds a FocusImageView
 * holding a placeholder image decoded from a resource id, then asks ImageLoader to load the ad's
 * remote image into that same view. A click anywhere on the container goes to the native ad's
 * click handler. The listener hears success only after the remote image loads, and the show is
 * then reported to the native ad; a missing image URL or a load failure reports failure instead.
 * loadImage relies on the imageView that renderLocalImage creates, so show runs them in that
 * order.
 */
package com.uk.ads.core.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RelativeLayout;

import com.uk.ads.common.banner.OttoBannerListener;
import com.uk.ads.common.nati.OttoNativeAd;
import com.uk.ads.common.view.OttoAdView;
import com.uk.ads.core.image.FocusImageView;
import com.uk.ads.engine.image.ImageLoader;

import org.json.JSONException;

public class UKBannerAd {
    Activity activity;
    private OttoAdView adView;
    OttoNativeAd nativeAd;
    OttoBannerListener listener;
    private FocusImageView imageView;

    /**
     * Drawable resource that is decoded and shown as the placeholder before the remote image
     * arrives.
     */
    private int imageResId; // 图片资源id

    public UKBannerAd(Activity activity, OttoAdView adView, int resId, OttoNativeAd nativeAd, OttoBannerListener listener) {
        this.activity = activity;
        this.adView = adView;
        this.nativeAd = nativeAd;
        this.listener = listener;
        this.imageResId = resId;
    }

    public void show() {
        renderLocalImage();
        loadImage();
    }

    // 渲染本地图片
    private void renderLocalImage() {
        // Clearing the container first keeps repeated show calls from stacking image views.
        removeImageView();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView = new FocusImageView(activity);
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), imageResId);
        imageView.setImageBitmap(bitmap);
        // The click listener is set on the container rather than the image view, and it passes
        // null as the second argument to onAdClick.
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nativeAd.onAdClick(activity, null);
            }
        });
        adView.addView(imageView, layoutParams);
    }

    // 加载图片
    private void loadImage() {
        // If the content has no "img" string, no load starts and the listener hears of a failure.
        String imgUrl = null;
        try {
            imgUrl = nativeAd.getContent().getString("img");
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onShowFailure();
        }

        if (imgUrl != null) {
            ImageLoader.getInstance()
                    .display(imageView, imgUrl, new ImageLoader.LoadCallback() {
                        @Override
                        public void onLoaded() {
                            listener.onShowSuccess(); //渲染成功回调
                            // 采集展示
                            nativeAd.onAdShowed(null);
                        }

                        @Override
                        public void onFailed() {
                            listener.onShowFailure(); //渲染失败回调
                        }
                    });
        }
    }

    // 移除广告容器中的所有子View
    private void removeImageView() {
        if (adView.getChildCount() != 0) {
            adView.removeAllViews();
        }
    }
}
