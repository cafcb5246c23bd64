package com.drarezo.favorites;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.bean.MessageBuilder;
import com.branoro.stub.FavoritesHandler;
import com.branoro.stub.StubServer;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The favorites screen lists what the user saved, on the first (all) page. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void reset() {
        FavoritesHandler.reset();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void listsSavedFavorites() throws Exception {
        Favorites favorites = Favorites.getInstance(RuntimeEnvironment.getApplication());
        String message = MessageBuilder.builder().subType(MessageType.SubType.MESSAGE_CHAT_COMMON).body("lunch at noon").build().toString();
        favorites.addFavorite("alice", "Alice", Favorite.CHAT, MessageType.SubType.MESSAGE_CHAT_COMMON.getValue(),
                null, message, "Alice Liu").blockingFirst();

        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        boolean shown = false;
        for (int i = 0; i < 200 && !shown; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            shown = shows(root, "Alice Liu");
            Thread.sleep(20);
        }
        assertTrue(shown);
        assertFalse(shows(root, "Bob"));
    }

    @Test
    public void sendDialogShowsTheMessageAgainWhenTheScreenIsRecreated() {
        ActivityController<FavoritesActivity> screen = Robolectric.buildActivity(FavoritesActivity.class).setup().visible();
        IMMessage message = MessageBuilder.builder().subType(MessageType.SubType.MESSAGE_CHAT_COMMON).body("lunch at noon").build();
        FavoriteSendDialog.Companion.show(screen.get().getSupportFragmentManager(), "alice", "alice", message);
        shadowOf(Looper.getMainLooper()).idle();

        // the phone is turned: the screen and its dialog are made again
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ((DialogFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag(FavoriteSendDialog.class.getSimpleName())).getDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "lunch at noon"));
    }
}
