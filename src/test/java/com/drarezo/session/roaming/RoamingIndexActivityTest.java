package com.drarezo.session.roaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.branoro.bean.ChatBean;
import com.branoro.bean.UserAppAccess;
import com.branoro.connect.R;
import com.drarezo.search.SearchLoaderActivity;
import com.drarezo.search.fragment.RecordLoaderFragment;
import com.drarezo.session.ChatFixture;
import com.drarezo.session.chat.V5ChatActivity;
import com.branoro.stub.im.ImStubServer;
import com.squareup.timessquare.CalendarCellView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.im.manager.MessageManagerAccessor;

/** The chat's history screen: a word lists the chat's messages that hold it; a day opens that day's messages. */
@RunWith(RobolectricTestRunner.class)
public class RoamingIndexActivityTest {
    private ChatFixture im;
    private RoamingIndexActivity index;

    @Before
    public void openHistory() throws Exception {
        // the IM server grants alice picture sending (user/access)
        ImStubServer.grant("alice", "imageAccess");
        im = ChatFixture.login();
        im.bobSays("agenda for monday");
        im.bobSays("see the minutes");
        ChatFixture.await(() -> MessageManagerAccessor.getMessageManager()
                .query("SELECT * FROM Message WHERE sid = ?", ChatFixture.chatSid()).size() == 2);
        // as the chat's record button opens it, with the chat's extras
        Intent intent = V5ChatActivity.intent(RuntimeEnvironment.getApplication()).sid(ChatFixture.chatSid()).uid("bob").name("Bob").get();
        intent.setClass(RuntimeEnvironment.getApplication(), RoamingIndexActivity.class);
        index = Robolectric.buildActivity(RoamingIndexActivity.class, intent).setup().get();
    }

    @After
    public void logout() throws Exception {
        im.close();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void aWordListsTheMessagesHoldingIt() throws Exception {
        TextView search = index.searchView.getEditText();
        search.setText("minutes");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchLoaderActivity results = next(index, SearchLoaderActivity.class);
        RecordLoaderFragment fragment = (RecordLoaderFragment) results.getSupportFragmentManager().findFragmentById(com.branoro.wrap.R.id.frame_container);
        ChatFixture.await(() -> fragment.mAdapter.getItemCount() == 1);
    }

    private static CalendarCellView today(View view) {
        if (view instanceof CalendarCellView && ((CalendarCellView) view).isToday() && ((CalendarCellView) view).isCurrentMonth()) {
            return (CalendarCellView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarCellView found = today(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aDayOpensThatDaysMessages() throws Exception {
        assertEquals(getString(R.string.p_session_roaming_title_search_by_date), index.searchDateBtn.getText().toString());
        index.searchDateBtn.performClick();
        RoamingDateActivity dates = next(index, RoamingDateActivity.class);
        assertEquals(7, dates.dayNamesHeaderRow.getChildCount());
        View root = dates.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2200);
        today(dates.datePickerView).performClick();
        ChatFixture.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent day = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(V5ChatActivity.class.getName(), day.getComponent().getClassName());
        assertTrue(day.getBooleanExtra(V5ChatActivity.EXTRA_ROAMING, false));
    }

    @Test
    public void aPictureInImagesAndVideosIsFavorited() throws Exception {
        ChatFixture.await(UserAppAccess::hasImageAccess);
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // as the chat's gallery panel sends it, into the user's file bucket
        ChatBean.getInstance().chatImageList(RuntimeEnvironment.getApplication(), ChatFixture.chatSid(), "bob", null, true, false, picture.getPath());
        im.bob.awaitMessage(m -> true);
        index.searchMediaBtn.performClick();
        RoamingMediaActivity media = next(index, RoamingMediaActivity.class);
        ChatFixture.await(() -> media.mAdapter.getItemCount() == 1);
        shadowOf(media).clickMenuItem(android.R.id.selectAll);
        View root = media.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2200);
        media.list.getChildAt(0).performClick();
        media.favBtn.performClick();
        ChatFixture.await(() -> {
            Dialog tips = ShadowDialog.getLatestDialog();
            ArrayList<View> found = new ArrayList<>();
            if (tips != null) {
                tips.getWindow().getDecorView().findViewsWithText(found, getString(R.string.p_session_added_favorites), View.FIND_VIEWS_WITH_TEXT);
            }
            return !found.isEmpty();
        });
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
