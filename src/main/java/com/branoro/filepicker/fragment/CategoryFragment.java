/*
 * Hosts the category tabs. It inflates a ViewPager and a TabLayout, gives the pager a
 * TabPagerAdapter built from the host activity, and links the tabs to the pager so their labels
 * come from the adapter. The remaining lifecycle overrides only call super and report to the
 * instrumentation helpers.
 */
package com.branoro.filepicker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.branoro.filepicker.R;
import com.branoro.filepicker.adapter.TabPagerAdapter;
import com.networkbench.agent.impl.fragmentadapt.FragmentTrackHelper;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class CategoryFragment extends Fragment {
    public ViewPager picker_category_pager;
    public TabPagerAdapter tabPagerAdapter;
    public TabLayout tab_layout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(R.layout.fragment_category, null);
        picker_category_pager = view.findViewById(R.id.picker_category_pager);
        tab_layout = view.findViewById(R.id.tab_layout);

        // The adapter takes the activity's support FragmentManager, so the page fragments are
        // attached to the activity's manager rather than to this fragment's child manager. The
        // cast requires an AppCompatActivity host.
        tabPagerAdapter = new TabPagerAdapter((AppCompatActivity) getActivity());
        picker_category_pager.setAdapter(tabPagerAdapter);
        // Setting the offscreen limit to the page count keeps every page alive once created. Each
        // category fragment therefore builds its view, and starts its FileLoadTask, without
        // waiting to be selected.
        picker_category_pager.setOffscreenPageLimit(tabPagerAdapter.getCount());
        picker_category_pager.setCurrentItem(0);

        // setupWithViewPager creates one tab per page and labels it from getPageTitle, so it has
        // to run after the adapter is set.
        tab_layout.setupWithViewPager(picker_category_pager);

        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @NBSInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @NBSInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }

    @Override
    @NBSInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
