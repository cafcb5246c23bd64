package com.drarezo.contacts.choose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.branoro.core.impl.Organization;
import com.branoro.core.impl.OrganizationTest;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.stub.StubServer;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The choice the choose screens share (ChooseActivity and its sub-screens obtain one view model):
 * choosing one or several people from the stand-in, checking all, and choosing nobody. The choose
 * screen itself is still out of the build (it waits on the chat and search parts), so this goes
 * through the selection code it calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrganizationTest.SignedInApp.class)
public class SelectedViewModelTest {
    private List<OrganizationUser> people;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Organization org = Organization.getInstance(RuntimeEnvironment.getApplication());
        org.redirect();
        people = org.getUsers(OrgRequestHeaderBuilder.max(), "zhangwei", "lina", "wangfang").blockingFirst();
        assertEquals(3, people.size());
    }

    @Test
    public void choosesOneSeveralAllAndNobody() {
        ActivityController<FragmentActivity> choose = Robolectric.buildActivity(FragmentActivity.class).setup();
        SelectedViewModel model = SelectedViewModel.Companion.obtain(choose.get());
        List<Set<SelectedItem>> seen = new ArrayList<>();
        model.observe(choose.get(), items -> seen.add(new java.util.LinkedHashSet<>(items)));
        seen.clear();

        model.select(new UserSelectedItem(people.get(0)));
        assertEquals(1, model.getSelected().size());
        // the same person chosen again (by uid only, as a restored id) stays one entry
        model.select(UserSelectedItem.compact(people.get(0).getUid(), people.get(0).getAppkey()));
        assertEquals(1, model.getSelected().size());

        List<SelectedItem> all = new ArrayList<>();
        for (OrganizationUser user : people) all.add(new UserSelectedItem(user));
        model.selectAll(all);
        assertEquals(3, model.getSelected().size());
        assertEquals(people.get(0).getUid(), ((UserSelectedItem) model.getSelected().iterator().next()).getUser().getUid());

        model.remove(new UserSelectedItem(people.get(1)));
        assertFalse(model.getSelected().contains(new UserSelectedItem(people.get(1))));
        model.clearAll();
        assertTrue(model.getSelected().isEmpty());
        // every change reached the screen's observer, the last one with nobody chosen
        assertEquals(5, seen.size());
        assertTrue(seen.get(seen.size() - 1).isEmpty());
        choose.destroy();
    }

    @Test
    public void subScreensShareTheChoiceUntilTheLastOneCloses() {
        ActivityController<FragmentActivity> choose = Robolectric.buildActivity(FragmentActivity.class).setup();
        ActivityController<FragmentActivity> dept = Robolectric.buildActivity(FragmentActivity.class).setup();
        SelectedViewModel first = SelectedViewModel.Companion.obtain(choose.get());
        first.reset(java.util.Collections.singletonList(new UserSelectedItem(people.get(2))), false);
        SelectedViewModel second = SelectedViewModel.Companion.obtain(dept.get());
        assertSame(first, second);
        assertEquals(1, second.getInitialItems().size());
        assertFalse(second.isInitialMode());

        dept.destroy();
        assertEquals(1, first.getSelected().size());
        choose.destroy();
        assertTrue(first.getSelected().isEmpty());
        ActivityController<FragmentActivity> again = Robolectric.buildActivity(FragmentActivity.class).setup();
        SelectedViewModel fresh = SelectedViewModel.Companion.obtain(again.get());
        assertNotSame(first, fresh);
        assertTrue(fresh.getSelected().isEmpty());
        again.destroy();
    }
}
