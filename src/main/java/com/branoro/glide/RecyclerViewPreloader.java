package com.branoro.glide;

import android.app.Activity;
import android.app.Fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.recyclerview.RecyclerToListViewScrollListener;

/**
 * A Glide utility class to handle preloading the resources that will enter the viewport when scrolling a
 * {@link RecyclerView}.
 */
public final class RecyclerViewPreloader<T> extends RecyclerView.OnScrollListener {
    /**
     * Public so callers can reach the adapter that forwards RecyclerView scroll events to
     * ListPreloader.
     */
    public final RecyclerToListViewScrollListener scrollListener;

    /**
     * Constructor for the {@link RecyclerViewPreloader}.
     * @param activity The enclosing {@link Activity}, used for Glide's lifecycle integration
     * @param modelProvider The {@link ListPreloader.PreloadModelProvider} to use to retrieve model objects for items in the {@link RecyclerView}.
     * @param sizeProvider the {@link ListPreloader.PreloadSizeProvider} to use to get the width and height of the
     *                     components with which the preload images are created.
     * @param maxPreload the maximum number of View items to preload at once
     */
    public RecyclerViewPreloader(@NonNull Activity activity, @NonNull ListPreloader.PreloadModelProvider<T> modelProvider,
                                 @NonNull ListPreloader.PreloadSizeProvider<T> sizeProvider, int maxPreload) {
        // Every overload resolves a RequestManager tied to the given host's lifecycle, so preload
        // requests stop with that host.
        this(Glide.with(activity), modelProvider, sizeProvider, maxPreload);
    }

    /**
     * Constructor for the {@link RecyclerViewPreloader}.
     * @param activity The enclosing {@link FragmentActivity}, used for Glide's lifecycle integration
     * @param modelProvider The {@link ListPreloader.PreloadModelProvider} to use to retrieve model objects for items in the {@link RecyclerView}.
     * @param sizeProvider the {@link ListPreloader.PreloadSizeProvider} to use to get the width and height of the
     *                     components with which the preload images are created.
     * @param maxPreload the maximum number of View items to preload at once
     */
    public RecyclerViewPreloader(@NonNull FragmentActivity activity, @NonNull ListPreloader.PreloadModelProvider<T> modelProvider,
                                 @NonNull ListPreloader.PreloadSizeProvider<T> sizeProvider, int maxPreload) {
        this(Glide.with(activity), modelProvider, sizeProvider, maxPreload);
    }

    /**
     * Constructor for the {@link RecyclerViewPreloader}.
     * @param fragment The enclosing {@link Fragment}, used for Glide's lifecycle integration
     * @param modelProvider The {@link ListPreloader.PreloadModelProvider} to use to retrieve model objects for items in the {@link RecyclerView}.
     * @param sizeProvider the {@link ListPreloader.PreloadSizeProvider} to use to get the width and height of the
     *                     components with which the preload images are created.
     * @param maxPreload the maximum number of View items to preload at once
     */
    public RecyclerViewPreloader(@NonNull Fragment fragment, @NonNull ListPreloader.PreloadModelProvider<T> modelProvider,
                                 @NonNull ListPreloader.PreloadSizeProvider<T> sizeProvider, int maxPreload) {
        this(Glide.with(fragment), modelProvider, sizeProvider, maxPreload);
    }

    /**
     * Constructor for the {@link RecyclerViewPreloader}.
     * @param fragment The enclosing Support Lib {@link androidx.fragment.app.Fragment}, used for Glide's lifecycle
     *                 integration
     * @param modelProvider The {@link ListPreloader.PreloadModelProvider} to use to retrieve model objects for items in the {@link RecyclerView}.
     * @param sizeProvider the {@link ListPreloader.PreloadSizeProvider} to use to get the width and height of the
     *                     components with which the preload images are created.
     * @param maxPreload the maximum number of View items to preload at once
     */
    public RecyclerViewPreloader(@NonNull androidx.fragment.app.Fragment fragment, @NonNull ListPreloader.PreloadModelProvider<T> modelProvider,
                                 @NonNull ListPreloader.PreloadSizeProvider<T> sizeProvider, int maxPreload) {
        this(Glide.with(fragment), modelProvider, sizeProvider, maxPreload);
    }

    /**
     * Constructor for the {@link RecyclerViewPreloader}.
     * @param requestManager the {@link RequestManager} to use to load resources
     * @param modelProvider The {@link ListPreloader.PreloadModelProvider} to use to retrieve model objects for items in the {@link RecyclerView}.
     * @param sizeProvider the {@link ListPreloader.PreloadSizeProvider} to use to get the width and height of the
     *                     components with which the preload images are created.
     * @param maxPreload the maximum number of View items to preload at once
     */
    public RecyclerViewPreloader(@NonNull RequestManager requestManager,
                                 @NonNull ListPreloader.PreloadModelProvider<T> modelProvider, @NonNull ListPreloader.PreloadSizeProvider<T> sizeProvider,
                                 int maxPreload) {
        // ListPreloader works on ListView-style callbacks; the adapter below converts RecyclerView
        // scroll deltas into those callbacks.
        ListPreloader<T> listPreloader = new ListPreloader<T>(requestManager, modelProvider, sizeProvider, maxPreload);
        scrollListener = new RecyclerToListViewScrollListener(listPreloader);
    }

    /**
     * Only onScrolled is forwarded; scroll state changes are not passed on.
     */
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        scrollListener.onScrolled(view, dx, dy);
    }
}
