package com.branoro.fragment;

import com.drarezo.base.BaseFragment;

/**
 * Base of the app's own fragments (tabs and chat panels).
 */
public abstract class McBaseFragment extends BaseFragment {
}
