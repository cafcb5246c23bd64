package com.drarezo.contacts.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.connect.BuildConfig;
import com.branoro.core.impl.Organization;
import com.branoro.core.impl.OrganizationTest;
import com.branoro.model.ContactGroup;
import com.branoro.model.ContactUserMap;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts tab's own contacts: the group the stand-in keeps for the signed-in user, shown as a
 * header with its count and one row per person (name, position); a tap on a person hands that
 * person to the tab (which opens the card), a tap on the header folds the people away. The tab
 * (ContactsFragment) is still out of the build (search, groups, water mark), so this goes through
 * its list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrganizationTest.SignedInApp.class)
public class ContactsAdapterTest {

    private static RecyclerView.ViewHolder bound(ContactsAdapter adapter, int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void showsMyContactsAndOpensThePersonTapped() throws Exception {
        StubServer.start();
        Organization org = Organization.getInstance(RuntimeEnvironment.getApplication());
        org.redirect();
        org.getOrgClient().addContact(BuildConfig.APP_KEY, "zhouxin", "chenjing", BuildConfig.APP_KEY, null).blockingFirst();
        ContactGroup group = org.getListContactsGroup(OrgRequestHeaderBuilder.max()).blockingFirst().getData().get(0);

        ContactsAdapter adapter = new ContactsAdapter(RuntimeEnvironment.getApplication());
        List<ContactUserMap> opened = new ArrayList<>();
        adapter.setItemClickListener((view, map, position) -> opened.add(map));
        adapter.setGroup(group);
        int people = adapter.getUserCount();
        assertEquals(1 + people, adapter.getItemCount());

        ContactsAdapter.GroupHolder header = (ContactsAdapter.GroupHolder) bound(adapter, 0);
        assertEquals(group.getName(), header.name.getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(com.branoro.connect.R.string.p_contacts_group_member_num, people),
                header.count.getText().toString());

        int row = -1;
        for (int i = 0; i < people; i++) {
            if ("chenjing".equals(group.getContactUserMaps().get(i).getUid())) row = i + 1;
        }
        ContactsAdapter.UserHolder chen = (ContactsAdapter.UserHolder) bound(adapter, row);
        assertTrue(chen.name.getText().toString().startsWith("陈静"));
        assertEquals("销售经理", ((TextView) chen.description).getText().toString());
        chen.itemView.performClick();
        assertEquals(1, opened.size());
        assertNotNull(opened.get(0).getUser());
        assertEquals("chenjing", opened.get(0).getUser().getUid());

        header.itemView.performClick();
        assertEquals(1, adapter.getItemCount());
        header.itemView.performClick();
        assertEquals(1 + people, adapter.getItemCount());
    }
}
