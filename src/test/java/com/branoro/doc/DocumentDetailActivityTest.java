package com.branoro.doc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.branoro.stub.LoginHandler;
import com.branoro.stub.OfficialDocHandler;
import com.branoro.stub.StubServer;
import com.drarezo.muc.api.MucSdk;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An official document opens on the pages of its main attachment in the reader's language. */
@RunWith(RobolectricTestRunner.class)
public class DocumentDetailActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        LoginHandler.register();
    }

    private static void login() {
        MucSdk.INSTANCE = null;
        ((ConnectApplication) RuntimeEnvironment.getApplication()).initMuc();
        assertTrue(MucSdk.getInstance().pwdLogin("demo", "demo1234").blockingFirst().isSuccess());
    }

    private static DocumentDetailActivity openUntilListed(String docId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentDetailActivity.class)
                .putExtra(DocumentDetailActivity.EXTRA_DOC_ID, docId);
        DocumentDetailActivity screen = Robolectric.buildActivity(DocumentDetailActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 10000;
        // One main-thread task at a time, so the screen is closed before its cards load the pages:
        // PdfRenderer does not run on the JVM
        while (screen.mAdapter.getUrls().isEmpty() && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        return screen;
    }

    @Test
    public void opensTheMainAttachmentInTheReadersLanguage() throws Exception {
        login();
        byte[] page = "%PDF-1.4".getBytes();
        OfficialDocHandler.publish("doc1", "zh", "Notice (Chinese)", true, "zh-CN", List.of(page));
        OfficialDocHandler.publish("doc1", "en", "Notice (English)", true, "en-US", List.of(page, page));

        DocumentDetailActivity screen = openUntilListed("doc1");
        screen.finish();
        String base = System.getProperty(StubServer.PROPERTY) + "/mas/files/en/";
        assertEquals(Arrays.asList(base + "0.pdf", base + "1.pdf"), screen.mAdapter.getUrls());
        assertArrayEquals(new String[]{"1/2", "2/2"}, screen.getTitleArray());
    }

    @Test
    public void turningTheDeviceKeepsThePageBeingRead() throws Exception {
        login();
        byte[] page = "%PDF-1.4".getBytes();
        OfficialDocHandler.publish("doc3", "three", "Notice", true, "en-US", List.of(page, page, page));

        DocumentDetailActivity screen = openUntilListed("doc3");
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        list.scrollToPosition(2);
        layOut(screen);
        screen.onConfigurationChanged(new Configuration(screen.getResources().getConfiguration()));
        layOut(screen);
        screen.finish();
        assertEquals(2, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    private static void layOut(DocumentDetailActivity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2200);
    }

    @Test
    public void anAttachmentWithoutANameStillOpens() throws Exception {
        login();
        OfficialDocHandler.publish("doc2", "nameless", null, true, "en-US", List.of("%PDF-1.4".getBytes()));

        DocumentDetailActivity screen = openUntilListed("doc2");
        // the attachment menu is built with the list
        shadowOf(Looper.getMainLooper()).runOneTask();
        screen.finish();
        assertEquals(List.of(System.getProperty(StubServer.PROPERTY) + "/mas/files/nameless/0.pdf"), screen.mAdapter.getUrls());
    }
}
