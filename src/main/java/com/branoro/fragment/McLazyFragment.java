package com.branoro.fragment;

import com.drarezo.base.LazyFragment;

/**
 * Base of the app's tab fragments that load their data only when first shown (fetchData).
 */
public abstract class McLazyFragment extends LazyFragment {
}
