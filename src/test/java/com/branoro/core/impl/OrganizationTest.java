package com.branoro.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.branoro.connect.BuildConfig;
import com.branoro.database.CursorUtils;
import com.drarezo.contacts.adapter.OrganizationTitleAdapter;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The organization facade against the server stand-in: the tree, people and own contacts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrganizationTest.SignedInApp.class)
public class OrganizationTest {
    /** An application signed in as zhouxin (employee E1000). */
    public static class SignedInApp extends android.app.Application implements com.branoro.IOrgContext {
        @Override public String getAccessToken() { return "token"; }
        @Override public String getEmpId() { return "E1000"; }
        @Override public String getBaseAppKey() { return BuildConfig.APP_KEY; }
        @Override public String getContactAccessList() { return null; }
    }

    private Organization org;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        org = Organization.getInstance(RuntimeEnvironment.getApplication());
        org.redirect();
    }

    private static OrganizationDepart firstDept(Cursor cursor, String name) {
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            OrganizationNode node = CursorUtils.parse(cursor);
            if (node instanceof OrganizationDepart && name.equals(node.getName())) return (OrganizationDepart) node;
        }
        return null;
    }

    @Test
    public void browsesTreeDownToAPerson() {
        List<OrganizationDepart> path = org.deptsAndEmpsInit(OrgRequestHeaderBuilder.max(), null).blockingFirst();
        assertTrue(path.isEmpty());
        OrganizationDepart root = org.getRoot();
        assertEquals("Branoro", root.getName());

        Cursor top = org.getChildrenCursor(OrgRequestHeaderBuilder.max(), root).blockingFirst();
        // people first (the CEO), then the departments
        top.moveToFirst();
        assertTrue(CursorUtils.parse(top) instanceof OrganizationUser);
        OrganizationDepart rd = firstDept(top, "研发中心");
        assertNotNull(rd);
        assertEquals(4, rd.getEmpCount());
        assertEquals(2, rd.getHasSubs());

        OrganizationDepart mobile = firstDept(org.getChildrenCursor(OrgRequestHeaderBuilder.max(), rd).blockingFirst(), "移动开发部");
        Cursor people = org.getChildrenCursor(OrgRequestHeaderBuilder.max(), mobile).blockingFirst();
        assertEquals(2, people.getCount());
        people.moveToFirst();
        OrganizationUser zhang = (OrganizationUser) CursorUtils.parse(people);
        assertEquals("张伟", zhang.getName());
        assertEquals("D11", zhang.getDeptId());
        assertEquals("移动开发部", zhang.getDepartmentname());

        // a person's department path leads back to the same departments
        List<OrganizationDepart> back = org.deptsAndEmpsInit(OrgRequestHeaderBuilder.max(), zhang).blockingFirst();
        assertEquals(2, back.size());
        assertEquals("研发中心", back.get(0).getName());
        assertEquals("移动开发部", back.get(1).getName());
    }

    @Test
    public void minimalRequestLeavesOutTheCardFields() {
        OrganizationUser min = org.getUser(OrgRequestHeaderBuilder.min(), "lina", BuildConfig.APP_KEY).blockingFirst();
        assertEquals("李娜", min.getCn());
        assertNull(min.getMobile());
        OrganizationUser withMobile = org.getUser(OrgRequestHeaderBuilder.min().withMobile(), "lina", BuildConfig.APP_KEY).blockingFirst();
        assertEquals("13700000012", withMobile.getMobile());
        assertNull(withMobile.getMail());
    }

    @Test
    public void contactGroupsHoldTheAddedPeopleWithDetails() {
        org.getOrgClient().addContact(BuildConfig.APP_KEY, "zhouxin", "wangfang", BuildConfig.APP_KEY, null).blockingFirst();
        OrganizationUser wang = org.getListContactsGroup(OrgRequestHeaderBuilder.max())
                .blockingFirst().getData().get(0).getContactUserMaps().get(0).getUser();
        assertEquals("后端工程师", wang.getPositionname());
        assertTrue(org.getOrgClient().removeContact(BuildConfig.APP_KEY, "zhouxin", "wangfang", BuildConfig.APP_KEY).blockingFirst().isSuccess());
        assertTrue(org.getOrgClient().getListContactsGroupByEmpId(BuildConfig.APP_KEY, "zhouxin").blockingFirst()
                .getData().get(0).getContactUserMaps().isEmpty());
    }

    @Test
    public void breadcrumbShowsThePathAndWalksBackUp() {
        OrganizationUser zhang = org.getUser(OrgRequestHeaderBuilder.max(), "zhangwei", BuildConfig.APP_KEY).blockingFirst();
        List<OrganizationDepart> path = org.deptsAndEmpsInit(OrgRequestHeaderBuilder.max(), zhang).blockingFirst();
        List<OrganizationNode> titles = new ArrayList<>();
        titles.add(org.getRoot());
        titles.addAll(path);
        OrganizationTitleAdapter adapter = new OrganizationTitleAdapter();
        adapter.setNodes(titles);
        List<OrganizationNode> clicked = new ArrayList<>();
        adapter.setTitleClickListener((v, position, node) -> clicked.add(node));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        RecyclerView.ViewHolder current = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(current, 2);
        TextView title = ((OrganizationTitleAdapter.ViewHolder) current).titleView;
        assertEquals("移动开发部", title.getText().toString());
        assertEquals(0xFF1897F2, title.getCurrentTextColor());
        assertEquals(View.VISIBLE, ((OrganizationTitleAdapter.ViewHolder) current).lineView.getVisibility());

        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        assertEquals("Branoro", ((OrganizationTitleAdapter.ViewHolder) first).titleView.getText().toString());
        assertEquals(View.GONE, ((OrganizationTitleAdapter.ViewHolder) first).arrowView.getVisibility());
        first.itemView.performClick();
        assertEquals("Branoro", clicked.get(0).getName());

        // tapping the root crumb keeps only the root
        adapter.remove(0);
        assertEquals(1, adapter.getItemCount());
        assertEquals(org.getRoot(), adapter.getNode(0));
    }
}
