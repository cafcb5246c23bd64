package com.drarezo.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.bean.MessageBuilder;
import com.branoro.stub.FavoritesHandler;
import com.branoro.stub.StubServer;
import com.drarezo.http.result.Result;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favorites against the server stand-in: what is added is listed, newest first; what the app cannot show is filtered out. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void reset() {
        FavoritesHandler.reset();
    }

    private static IMMessage text(String body) {
        return MessageBuilder.builder().subType(MessageType.SubType.MESSAGE_CHAT_COMMON).body(body).build();
    }

    @Test
    public void addedFavoriteIsListed() {
        Favorites favorites = Favorites.getInstance(RuntimeEnvironment.getApplication());
        IMMessage message = text("lunch at noon");

        Result<String> added = favorites.addFavorite("alice", "Alice", Favorite.CHAT,
                MessageType.SubType.MESSAGE_CHAT_COMMON.getValue(), "lunch at noon", message.toString(), "Alice").blockingFirst();
        assertTrue(added.isSuccess());

        Page page = favorites.getFavoriteList(new FavoritesParam.Builder().setPageNum(1).setPageSize(10).build()).blockingFirst().getData();
        assertEquals(1, page.getList().size());
        Favorite favorite = page.getList().get(0);
        assertEquals(added.getData(), favorite.getId());
        assertEquals("lunch at noon", ((IMMessage) favorite.serial()).getBody());
    }

    @Test
    public void listDropsUnsupportedAndUnreadableFavorites() {
        Favorites favorites = Favorites.getInstance(RuntimeEnvironment.getApplication());
        favorites.addFavorite("alice", "Alice", Favorite.CHAT, MessageType.SubType.MESSAGE_CHAT_STICKER.getValue(),
                null, text("sticker").toString(), "Alice").blockingFirst();
        favorites.addFavorite("alice", "Alice", Favorite.CHAT, MessageType.SubType.MESSAGE_CHAT_COMMON.getValue(),
                null, "not a message", "Alice").blockingFirst();
        favorites.addFavorite("alice", "Alice", Favorite.CHAT, MessageType.SubType.MESSAGE_CHAT_COMMON.getValue(),
                null, text("kept").toString(), "Alice").blockingFirst();

        Page page = favorites.getFavoriteList(new FavoritesParam.Builder().setPageNum(1).setPageSize(10).build()).blockingFirst().getData();

        assertEquals(1, page.getList().size());
        assertEquals("kept", ((IMMessage) page.getList().get(0).serial()).getBody());
    }
}
