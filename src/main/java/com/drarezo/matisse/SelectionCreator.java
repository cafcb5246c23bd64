package com.drarezo.matisse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.fragment.app.Fragment;

import com.drarezo.matisse.internal.entity.Item;
import com.drarezo.matisse.listener.OnCheckedListener;
import com.drarezo.matisse.listener.OnSelectedListener;
import com.drarezo.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.module.matisse.internal.entity.CaptureStrategy;

/**
 * The picker's settings for one selection, carried to the picker screen in its intent.
 */
public final class SelectionCreator {
    private final Matisse mMatisse;
    private final ArrayList<String> mimeTypes = new ArrayList<>();
    private boolean countable;
    private int maxSelectable = 1;
    private float thumbnailScale = 0.5f;
    private boolean showSingleMediaType;
    private String actionText;
    private boolean originalEnable;
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private boolean editEnable;
    private boolean capture;
    private CaptureStrategy captureStrategy;
    private OnCheckedListener onCheckedListener;
    private OnSelectedListener onSelectedListener;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        mMatisse = matisse;
        for (MimeType type : mimeTypes) {
            this.mimeTypes.add(type.toString());
        }
    }

    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        if (scale <= 0f || scale > 1f) {
            throw new IllegalArgumentException("Thumbnail scale must be between (0.0, 1.0]");
        }
        this.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        this.showSingleMediaType = showSingleMediaType;
        return this;
    }

    public SelectionCreator actionText(String actionText) {
        this.actionText = actionText;
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        this.originalEnable = enable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public SelectionCreator editEnable(boolean editEnable) {
        this.editEnable = editEnable;
        return this;
    }

    /**
     * Offers taking a photo; it is stored as the capture strategy says.
     */
    public SelectionCreator capture(boolean enable) {
        this.capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
        return this;
    }

    public SelectionCreator setOnCheckedListener(OnCheckedListener listener) {
        this.onCheckedListener = listener;
        return this;
    }

    public SelectionCreator setOnSelectedListener(OnSelectedListener listener) {
        this.onSelectedListener = listener;
        return this;
    }

    public Intent getIntent() {
        Activity activity = mMatisse.getActivity();
        Intent intent = new Intent(activity, MatisseActivity.class);
        intent.putStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES, mimeTypes);
        intent.putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, maxSelectable);
        intent.putExtra(MatisseActivity.EXTRA_COUNTABLE, countable);
        intent.putExtra(MatisseActivity.EXTRA_THUMBNAIL_SCALE, thumbnailScale);
        intent.putExtra(MatisseActivity.EXTRA_SINGLE_MEDIA_TYPE, showSingleMediaType);
        intent.putExtra(MatisseActivity.EXTRA_ACTION_TEXT, actionText);
        intent.putExtra(MatisseActivity.EXTRA_RESULT_ORIGINAL_ENABLE, originalEnable);
        intent.putExtra(MatisseActivity.EXTRA_ORIENTATION, orientation);
        intent.putExtra(MatisseActivity.EXTRA_EDIT_ENABLE, editEnable);
        intent.putExtra(MatisseActivity.EXTRA_CAPTURE, capture && captureStrategy != null);
        if (captureStrategy != null) {
            intent.putExtra(MatisseActivity.EXTRA_CAPTURE_AUTHORITY, captureStrategy.authority);
        }
        return intent;
    }

    /**
     * Opens the picker; its answer arrives in onActivityResult with {@code requestCode}.
     */
    public void forResult(int requestCode) {
        forResult(null, requestCode);
    }

    /**
     * Opens the picker with {@code selected} already chosen; the picker's answer holds them too.
     */
    public void forResult(List<Item> selected, int requestCode) {
        Activity activity = mMatisse.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = getIntent();
        if (selected != null && !selected.isEmpty()) {
            intent.putParcelableArrayListExtra(MatisseActivity.EXTRA_SELECTED_ITEMS, new ArrayList<>(selected));
        }
        MatisseActivity.onCheckedListener = onCheckedListener;
        MatisseActivity.onSelectedListener = onSelectedListener;
        Fragment fragment = mMatisse.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
