package com.branoro.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branoro.bean.ModuleUIHelper;
import com.branoro.schedule.activity.ScheduleActivity;
import com.branoro.schedule.activity.ScheduleAddActivity;
import com.branoro.schedule.activity.ScheduleEditInfoActivity;
import com.branoro.stub.LoginHandler;
import com.branoro.stub.StubServer;
import com.drarezo.muc.api.MucOption;
import com.drarezo.muc.api.MucSdk;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The schedule module opens ScheduleActivity with the server's entries of today; an entry added
 * there shows in the list and its detail, and deleting it takes it out of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void login() throws Exception {
        MucSdk.INSTANCE = null;
        MucOption option = new MucOption();
        option.host = LoginHandler.baseUrl();
        option.appKey = "connect-test-key";
        MucSdk.init(RuntimeEnvironment.getApplication(), option);
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());
    }

    private static void await(Activity activity, BooleanSupplier done) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The shown text view under view whose text is text, null when none. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private ScheduleActivity openFromModule() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ModuleUIHelper.openSchedule(app);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("the module action names no screen", target);
        intent.setClassName(app, target.activityInfo.name);
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().visible().get();
        View root = schedule.getWindow().getDecorView();
        await(schedule, () -> find(root, "Code review") != null);
        return schedule;
    }

    private ScheduleAddActivity openAdd(ScheduleActivity schedule) throws Exception {
        View root = schedule.getWindow().getDecorView();
        await(schedule, () -> root.findViewById(R.id.action_add) != null);
        assertTrue(shadowOf(schedule).clickMenuItem(R.id.action_add));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.add_item).performClick();
        return next(schedule, ScheduleAddActivity.class);
    }

    @Test
    public void addedEntryShowsInListAndDetailAndDeletingRemovesIt() throws Exception {
        ScheduleActivity schedule = openFromModule();
        View root = schedule.getWindow().getDecorView();

        ScheduleAddActivity add = openAdd(schedule);
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        add.subjectEt.setText("Team lunch");
        add.startTimeEt.setText(day + " 12:00");
        add.endTimeEt.setText(day + " 13:00");
        add.findViewById(R.id.btn_save).performClick();
        await(add, add::isFinishing);
        await(schedule, () -> find(root, "Team lunch") != null);

        View row = find(root, "Team lunch");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        ScheduleEditInfoActivity detail = next(schedule, ScheduleEditInfoActivity.class);
        await(detail, () -> detail.infoFragment.docSubject.getText().toString().equals("Team lunch"));
        assertEquals(day + " 12:00", detail.infoFragment.startTimeTv.getText().toString());

        assertTrue(shadowOf(detail).clickMenuItem(R.id.action_delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(detail, detail::isFinishing);
        await(schedule, () -> find(root, "Team lunch") == null);
        assertNotNull(find(root, "Code review"));
    }

    @Test
    public void aScheduleMessageOfTheServiceHistoryOpensTheCalendar() throws Exception {
        com.branoro.serviceno.bean.ServiceBean.instance = null;
        com.branoro.serviceno.bean.ServiceBean.getInstance();
        Context app = RuntimeEnvironment.getApplication();
        Activity chat = Robolectric.buildActivity(com.branoro.serviceno.ServiceHistoryActivity.class,
                new Intent(app, com.branoro.serviceno.ServiceHistoryActivity.class).putExtra("sid", 6)).setup().visible().get();
        View root = chat.getWindow().getDecorView();
        await(chat, () -> find(root, "Your schedule") != null);
        View cell = find(root, "Your schedule");
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("demo", open.getStringExtra("uid"));
    }

    @Test
    public void anEntryWithoutSubjectIsNotSent() throws Exception {
        ScheduleAddActivity add = openAdd(openFromModule());
        add.subjectEt.setText("  ");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals(add.getString(R.string.schedule_subject_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void anEmptiedShareListShowsNoRows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        com.branoro.schedule.activity.ShareUserListActivity share = Robolectric.buildActivity(
                com.branoro.schedule.activity.ShareUserListActivity.class,
                new Intent(app, com.branoro.schedule.activity.ShareUserListActivity.class).putExtra("type", 1)).setup().visible().get();
        ViewGroup list = share.findViewById(R.id.list);
        await(share, () -> list.getChildCount() == 1);
        // The rows are laid out again only when the adapter asks for it (no forced measure here).
        share.adapter.setUsers(new java.util.ArrayList<>());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aUnitDateNotInDayFormIsShownAsItCame() {
        ui.calendar.adapter.UnitListAdapter units = new ui.calendar.adapter.UnitListAdapter();
        assertEquals("", units.formatDate(""));
        assertEquals("2024/05/06", units.formatDate("2024/05/06"));
    }
}
