package com.branoro.luckymoney.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.branoro.commonui.CommonApplication;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.bean.LMBean;
import com.branoro.luckymoney.model.LMRedEnvelopeInfo;
import com.branoro.luckymoney.rest.request.GetRedEnvelopeRequest;
import com.branoro.luckymoney.rest.request.PackRedEnvelopeRequest;
import com.branoro.luckymoney.type.LMType;
import com.branoro.stub.LoginHandler;
import com.branoro.stub.StubServer;
import com.drarezo.muc.api.MucOption;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.ChatFixture;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** A packed envelope is grabbed on the unpack screen, and opening it leads to its details. */
@RunWith(RobolectricTestRunner.class)
public class UnPackActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
        LoginHandler.addAccount("alice", "secret123", "Alice Liu");
    }

    private static LMRedEnvelopeInfo pack(Context app, String quantity, String total) {
        MucSdk.INSTANCE = null;
        MucOption option = new MucOption();
        option.host = LoginHandler.baseUrl();
        option.appKey = "connect-test-key";
        MucSdk.init(app, option);
        assertTrue(MucSdk.getInstance().pwdLogin("alice", "secret123").blockingFirst().isSuccess());
        PackRedEnvelopeRequest request = new PackRedEnvelopeRequest();
        request.setJid(CommonApplication.getApp().getLastUid());
        request.setQuantity(quantity);
        request.setTotal_amount(total);
        request.setType(String.valueOf(LMType.Lucky.getType()));
        request.setMessage("Best wishes");
        request.setAccessToken(CommonApplication.getApp().getAccessToken());
        LMBean lm = LMBean.getInstance(app);
        return lm.getRestClient().packRedEnvelope(lm.createTreeMap(request)).blockingFirst();
    }

    @Test
    public void grabThenOpenShowsTheDetails() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LMRedEnvelopeInfo packed = pack(app, "2", "1.00");
        assertTrue(packed.isSuccess());

        Intent intent = new Intent(app, UnPackActivity.class)
                .putExtra("rid", packed.getData().getRid())
                .putExtra("sendRecordId", packed.getData().getSendRecordId())
                .putExtra("type", LMType.Lucky)
                .putExtra("message", "Best wishes")
                .putExtra("sendId", "alice");
        UnPackActivity screen = Robolectric.buildActivity(UnPackActivity.class, intent).setup().get();
        // the grab is answered with "grabbed" (11): the unpack panel shows the greeting
        ChatFixture.await(() -> screen.unpack_layout.getVisibility() == View.VISIBLE);
        assertEquals("Best wishes", ((TextView) screen.findViewById(R.id.unpack_greeting)).getText().toString());

        screen.findViewById(R.id.unpack_sticker).performClick();
        // opened (14): on to the envelope's details
        ChatFixture.await(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(packed.getData().getRid(), next.getIntExtra("rid", 0));
    }

    @Test
    public void aRequestPreparedBeforeAnotherIsSentWithItsOwnSign() {
        Context app = RuntimeEnvironment.getApplication();
        LMRedEnvelopeInfo packed = pack(app, "2", "1.00");
        LMBean lm = LMBean.getInstance(app);
        GetRedEnvelopeRequest first = new GetRedEnvelopeRequest();
        first.setRid(String.valueOf(packed.getData().getRid()));
        first.setJid(CommonApplication.getApp().getLastUid());
        Map<String, String> firstFields = lm.createTreeMap(first);
        // a second request is prepared before the first goes out
        first.setDtlPageIndex("2");
        lm.createTreeMap(first);
        assertEquals(1, lm.getRestClient().getRedEnvelope(firstFields).blockingFirst().getCode());
    }
}
