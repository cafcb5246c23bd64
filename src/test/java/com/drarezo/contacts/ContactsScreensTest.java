package com.drarezo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.connect.BuildConfig;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.branoro.stub.LoginHandler;
import com.branoro.stub.StubServer;
import com.drarezo.contacts.activity.OrganizationActivity;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.contacts.fragment.ContactsFragment;
import com.drarezo.contacts.choose.item.DeptSelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.branoro.model.OrganizationUser;
import com.drarezo.muc.api.MucOption;
import com.drarezo.muc.core.MucRepository;
import com.drarezo.search.V5SearchActivity;
import com.drarezo.search.fragment.LoadMoreScrollListener;
import com.drarezo.search.fragment.SearchResultFragment;
import com.drarezo.session.ChatFixture;
import com.drarezo.session.activity.DepartGroupActivity;
import com.drarezo.session.activity.PrivateGroupActivity;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.muc.api.MucSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import app.im.manager.GroupManagerAccessor;

/** The contacts screens against the server stand-in, signed in as zhouxin. */
@RunWith(RobolectricTestRunner.class)
public class ContactsScreensTest {

    @Before
    public void signIn() throws Exception {
        StubServer.start();
        LoginHandler.addAccount("zhouxin", "secret123", "周鑫", "E1000");
        Context app = RuntimeEnvironment.getApplication();
        MucSdk.INSTANCE = null;
        MucRepository.migrateToKvStore(app);
        MucOption option = new MucOption();
        option.host = LoginHandler.baseUrl();
        option.appKey = BuildConfig.APP_KEY;
        MucSdk.init(app, option);
        assertTrue(MucSdk.getInstance().pwdLogin("zhouxin", "secret123").blockingFirst().isSuccess());
        Organization.getInstance(app).redirect();
    }

    @Test
    public void browsesTheTreeDownToAPerson() throws Exception {
        OrganizationActivity activity = Robolectric.buildActivity(OrganizationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.org_list);
        click(await(() -> row(list, "研发中心")));
        click(await(() -> row(list, "移动开发部")));
        click(await(() -> row(list, "张伟(Zhang Wei)")));
        Intent card = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(V5VCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("zhangwei", card.getStringExtra("uid"));
    }

    @Test
    public void contactCardShowsPhoneMailAndDepartment() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V5VCardActivity.class)
                .putExtra("uid", "zhangwei").putExtra("appkey", BuildConfig.APP_KEY);
        V5VCardActivity activity = Robolectric.buildActivity(V5VCardActivity.class, intent).setup().get();
        RecyclerView card = activity.findViewById(R.id.recyclerView);
        String shown = await(() -> {
            String all = texts(card);
            return all.contains("13912345678") ? all : null;
        });
        assertTrue(shown, shown.contains("zhangwei@branoro.com"));
        assertTrue(shown, shown.contains("移动开发部"));
        assertEquals("张伟(Zhang Wei)", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void choosingNobodyLeavesConfirmOff() {
        Intent intent = ChooseActivity.intent(RuntimeEnvironment.getApplication()).action(4).mode(2).multiple(true).build();
        ActivityController<ChooseActivity> controller = Robolectric.buildActivity(ChooseActivity.class, intent).setup();
        ChooseActivity activity = controller.get();
        View ok = activity.findViewById(R.id.ok_btn);
        assertFalse(ok.isEnabled());

        OrganizationUser user = new OrganizationUser();
        user.setUid("zhangwei");
        user.setAppkey(BuildConfig.APP_KEY);
        activity.addSelected(new UserSelectedItem(user));
        ShadowLooper.idleMainLooper();
        assertTrue(ok.isEnabled());
        activity.removeSelected(new UserSelectedItem(user));
        ShadowLooper.idleMainLooper();
        assertFalse(ok.isEnabled());
        controller.destroy();
    }

    @Test
    public void searchKeepsAPersonChosenBeforeADepartment() {
        // as the choose screen's search opens it for a new group chat
        Intent intent = new V5SearchActivity.IntentBuilder(RuntimeEnvironment.getApplication())
                .withSelect().withMultiple(true).withActionType(4).withType(5).build();
        ActivityController<V5SearchActivity> controller = Robolectric.buildActivity(V5SearchActivity.class, intent).setup();
        V5SearchActivity search = controller.get();
        OrganizationUser user = new OrganizationUser();
        user.setUid("zhangwei");
        user.setAppkey(BuildConfig.APP_KEY);
        search.addSelected(new UserSelectedItem(user));
        search.addSelected(DeptSelectedItem.compact("D1"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, search.mSelectedAdapter.getSelectedItems().size());
        controller.destroy();
    }

    @Test
    public void searchFindsAContactByName() throws Exception {
        // as the contacts tab's search opens it: every kind of result
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V5SearchActivity.class);
        V5SearchActivity activity = Robolectric.buildActivity(V5SearchActivity.class, intent).setup().get();
        activity.searchView.getEditText().setText("张");
        activity.searchView.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View row = await(() -> {
            RecyclerView results = activity.findViewById(R.id.result_list);
            return results == null ? null : row(results, "张伟(Zhang Wei)");
        });
        click(row);
        Intent card = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(V5VCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("zhangwei", card.getStringExtra("uid"));
    }

    @Test
    public void contactsTabOpensTheCompanyTree() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContactsFragment tab = new ContactsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        View company = await(() -> {
            texts(tab.getView());
            return host.findViewById(R.id.organization_layout);
        });
        company.performClick();
        Intent tree = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(OrganizationActivity.class.getName(), tree.getComponent().getClassName());
    }

    /** The list of the popup window showing (a PopupMenu's). */
    private static ListView popupList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = popupList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void plusMenuListsItsEntriesAndEachOpensItsScreen() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContactsFragment tab = new ContactsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        ContactsScreensTest.<View>await(() -> host.findViewById(R.id.btn_more)).performClick();
        ShadowLooper.idleMainLooper();
        ListView menu = null;
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.isShown() && window.getClass().getName().contains("Popup")) menu = popupList(window);
        }
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            entries.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        }
        assertEquals(Arrays.asList("New group chat", "Face-to-face group", "Scan", "File transfer", "Find a group", "Department group"), entries);
        Class<?>[] screens = {ChooseActivity.class, PrivateGroupActivity.class, CaptureActivity.class, V5ChatActivity.class,
                V5SearchActivity.class, DepartGroupActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(null, i, i);
            ShadowLooper.idleMainLooper();
            assertEquals(entries.get(i), screens[i].getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void findAGroupFindsOneByAWordOfItsName() throws Exception {
        try (ChatFixture im = ChatFixture.login()) {
            GroupManagerAccessor.getGroupManager().create(new String[]{"bob"}, null, new String[]{"Bob"}, null, "alice", "Apollo launch team");
            // as + > Find a group opens it
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            V5SearchActivity.searchRemoteGroup(host);
            V5SearchActivity search = Robolectric.buildActivity(V5SearchActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
            search.searchView.getEditText().setText("launch");
            search.searchView.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            await(() -> texts(search.getWindow().getDecorView()).contains("Apollo launch team") ? true : null);

            search.searchView.getEditText().setText("nosuchgroupxyz");
            search.searchView.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            await(() -> texts(search.getWindow().getDecorView()).contains("No results found") ? true : null);
            assertFalse(texts(search.getWindow().getDecorView()).contains("Apollo launch team"));
        }
    }

    @Test
    public void aFailedPageOfContactsIsAskedForAgain() throws Exception {
        // four people match "ang"
        assertEquals(4, rowsAfterAFailedPage(V5SearchActivity.TYPE_CONTACTS, "ang"));
    }

    @Test
    public void aFailedPageOfDepartmentsIsAskedForAgain() throws Exception {
        // four departments match "部"
        assertEquals(4, rowsAfterAFailedPage(V5SearchActivity.TYPE_DEPT, "部"));
    }

    /** The rows a search in pages of two shows once its next page failed (no network) and was asked again. */
    private static int rowsAfterAFailedPage(int type, String keyword) throws Exception {
        Intent intent = new V5SearchActivity.IntentBuilder(RuntimeEnvironment.getApplication()).withType(type).build();
        V5SearchActivity activity = Robolectric.buildActivity(V5SearchActivity.class, intent).setup().get();
        SearchResultFragment<?> tab = activity.getFragmentArrayMap().valueAt(0);
        activity.searchView.getEditText().setText(keyword);
        // the test scrolls to the end of the list itself, once a step
        tab.resultList.clearOnScrollListeners();
        LoadMoreScrollListener scroll = new LoadMoreScrollListener(tab);
        tab.search(2, 0, true);
        await(() -> tab.data.size() == 2 ? true : null);
        String server = System.getProperty(StubServer.PROPERTY);
        System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:1");
        try {
            scroll.onLoadMore();
            await(() -> tab.footerViewAdapter.visible ? null : true);
        } finally {
            System.setProperty(StubServer.PROPERTY, server);
        }
        scroll.onLoadMore();
        await(() -> tab.footerViewAdapter.visible ? null : true);
        return tab.data.size();
    }

    /** Every text shown under view, laid out. */
    static String texts(View view) {
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 4000);
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The row of the list whose name reads text, laid out. */
    static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        seen = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = child.findViewById(R.id.name);
            seen += " | " + (name == null ? child : name.getText());
            if (name != null && text.contentEquals(name.getText())) {
                return child;
            }
        }
        return null;
    }

    static String seen;

    static void click(View row) {
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        T v;
        while ((v = value.get()) == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; rows:" + seen);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return v;
    }
}
