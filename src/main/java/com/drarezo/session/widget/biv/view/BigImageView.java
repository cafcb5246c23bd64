package com.drarezo.session.widget.biv.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarezo.session.widget.biv.loader.ImageOptions;

import java.io.File;

import app.imageviewer.BigImageLoaderConfig;
import app.imageviewer.loader.BigImageLoader;
import app.imageviewer.loader.glide.GlideViewFactory;
import app.imageviewer.view.ImageViewFactory;

/**
 * Shows one big picture: the configured loader fetches it into a file, the view factory's view
 * shows that file; on failure the failure image is shown (a tap retries when tap-to-retry is on).
 */
public class BigImageView extends FrameLayout implements BigImageLoader.Callback {
    private static int nextRequestId = 1;

    private final int requestId = nextRequestId++;
    private ImageViewFactory viewFactory = new GlideViewFactory();
    private BigImageLoader.Callback userCallback;
    private Drawable failureDrawable;
    private boolean tapToRetry = true;
    private int initScaleType;
    private View mainView;
    private ImageView failureView;
    private Uri uri;
    private ImageOptions options;
    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;
    private File currentImage;

    public BigImageView(Context context) {
        this(context, null);
    }

    public BigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitScaleType(int initScaleType) {
        this.initScaleType = initScaleType;
    }

    public void setImageViewFactory(ImageViewFactory factory) {
        viewFactory = factory;
    }

    public void setFailureImage(Drawable failureImage) {
        failureDrawable = failureImage;
    }

    public void setTapToRetry(boolean tapToRetry) {
        this.tapToRetry = tapToRetry;
    }

    public void setImageLoaderCallback(BigImageLoader.Callback callback) {
        userCallback = callback;
    }

    public File getCurrentImageFile() {
        return currentImage;
    }

    public View getMainView() {
        return mainView;
    }

    public void showImage(Uri uri, ImageOptions options) {
        this.uri = uri;
        this.options = options;
        BigImageLoaderConfig.imageLoader().loadImage(requestId, uri, this, options);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        super.setOnClickListener(l);
        if (mainView != null) mainView.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        longClickListener = l;
        super.setOnLongClickListener(l);
        if (mainView != null) mainView.setOnLongClickListener(l);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BigImageLoaderConfig.imageLoader().cancel(requestId);
    }

    @Override
    public void onCacheHit(int imageType, File image) {
        if (userCallback != null) userCallback.onCacheHit(imageType, image);
    }

    @Override
    public void onCacheMiss(int imageType, File image) {
        if (userCallback != null) userCallback.onCacheMiss(imageType, image);
    }

    @Override
    public void onStart() {
        if (userCallback != null) userCallback.onStart();
    }

    @Override
    public void onProgress(int progress) {
        if (userCallback != null) userCallback.onProgress(progress);
    }

    @Override
    public void onFinish() {
        if (userCallback != null) userCallback.onFinish();
    }

    @Override
    public void onSuccess(File image) {
        currentImage = image;
        removeFailureView();
        if (mainView == null) {
            mainView = viewFactory.createMainView(getContext(), initScaleType);
            if (clickListener != null) mainView.setOnClickListener(clickListener);
            if (longClickListener != null) mainView.setOnLongClickListener(longClickListener);
            addView(mainView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        viewFactory.loadFile(mainView, image);
        if (userCallback != null) userCallback.onSuccess(image);
    }

    /** Shows the failure image; the viewer also calls it for pictures it must not show. */
    @Override
    public void onFail(Exception error) {
        if (failureDrawable != null) {
            if (failureView == null) {
                failureView = new ImageView(getContext());
                failureView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                addView(failureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            failureView.setImageDrawable(failureDrawable);
            failureView.setOnClickListener(v -> {
                if (tapToRetry && uri != null) {
                    removeFailureView();
                    showImage(uri, options);
                } else if (clickListener != null) {
                    clickListener.onClick(BigImageView.this);
                }
            });
        }
        if (userCallback != null) userCallback.onFail(error);
    }

    private void removeFailureView() {
        if (failureView != null) {
            removeView(failureView);
            failureView = null;
        }
    }
}
