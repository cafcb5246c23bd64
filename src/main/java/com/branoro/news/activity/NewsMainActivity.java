package com.branoro.news.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.branoro.news.R;
import com.branoro.news.fragment.InNewsFragment;
import com.branoro.news.fragment.NoticeFragment;
import com.branoro.news.fragment.OutNewsFragment;
import com.branoro.news.fragment.RecommendFragment;
import com.drarezo.base.BaseActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * The news module: recommended, company and industry news and the notices, one tab each; an
 * entry opens DetailActivity.
 */
public class NewsMainActivity extends BaseActivity {
    public static final int[] TITLES = {R.string.news_tab_recommend, R.string.news_tab_in,
            R.string.news_tab_out, R.string.news_tab_notice};

    public ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_main);
        setToolbarTitle(R.string.news_title);
        pager = findViewById(R.id.news_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new RecommendFragment();
                    case 1:
                        return new InNewsFragment();
                    case 2:
                        return new OutNewsFragment();
                    default:
                        return new NoticeFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.news_tabs)).setupWithViewPager(pager);
    }
}
