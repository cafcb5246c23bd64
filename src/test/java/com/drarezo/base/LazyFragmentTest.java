package com.drarezo.base;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * LazyFragment fetches its data once, when it is both laid out and shown; setForceLoad makes the
 * next showing fetch again.
 */
@RunWith(RobolectricTestRunner.class)
public class LazyFragmentTest {

    public static class CountingFragment extends LazyFragment {
        int fetches;

        @Nullable
        @Override
        public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void fetchData() {
            fetches++;
        }
    }

    private CountingFragment add(CountingFragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void loadsOnlyWhenFirstShownAndAgainOnlyWhenForced() {
        CountingFragment fragment = add(new CountingFragment());
        assertEquals("laid out but not shown", 0, fragment.fetches);

        fragment.setUserVisibleHint(true);
        assertEquals(1, fragment.fetches);

        fragment.setUserVisibleHint(false);
        fragment.setUserVisibleHint(true);
        assertEquals("shown again", 1, fragment.fetches);

        fragment.setForceLoad(true);
        fragment.onHiddenChanged(true);
        fragment.onHiddenChanged(false);
        assertEquals("forced", 2, fragment.fetches);
        fragment.onHiddenChanged(true);
        fragment.onHiddenChanged(false);
        assertEquals("the force is used up", 2, fragment.fetches);
    }

    @Test
    public void aForcedLoadWaitsWhileItsViewIsGone() {
        CountingFragment fragment = add(new CountingFragment());
        fragment.setUserVisibleHint(true);
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();

        fragment.setForceLoad(true);
        fragment.onHiddenChanged(false);
        assertEquals("no view to load into", 1, fragment.fetches);
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(2, fragment.fetches);
    }

    @Test
    public void shownBeforeItsViewExistsLoadsOnceTheViewIsCreated() {
        CountingFragment fragment = new CountingFragment();
        fragment.setUserVisibleHint(true);
        assertEquals(0, fragment.fetches);
        add(fragment);
        assertEquals(1, fragment.fetches);
    }
}
