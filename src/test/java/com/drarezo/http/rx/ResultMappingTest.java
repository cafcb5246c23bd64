package com.drarezo.http.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.annotation.NonNull;
import org.robolectric.RuntimeEnvironment;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.error.ErrorHandler;
import com.drarezo.http.error.IgnoreException;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultMappingTest {

    static class Recorder extends McObserver<Result<String>> {
        Result<String> success;
        Throwable failure;

        Recorder() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onSuccess(@NonNull Result<String> data) {
            success = data;
        }

        @Override
        public void onFailed(@NonNull Throwable e) {
            failure = e;
        }
    }

    private static Recorder deliver(int code) {
        Recorder r = new Recorder();
        Observable.just(new Result<>(code, "msg" + code, "data")).subscribe(r);
        return r;
    }

    @Test
    public void observerMapsResultCodes() {
        Recorder ok = deliver(0);
        assertEquals("data", ok.success.getData());
        assertNull(ok.failure);

        assertTrue(deliver(-1).failure instanceof IgnoreException);
        for (int code : new int[]{30004, 60004, 40002}) {
            Throwable t = deliver(code).failure;
            assertTrue(t instanceof AccessTokenExpiredException);
            assertEquals(code, ((McHttpException) t).getErrorCode());
        }
        Recorder other = deliver(500);
        McHttpException e = (McHttpException) other.failure;
        assertEquals(500, e.getErrorCode());
        assertEquals("msg500", e.getMessage());
        assertEquals("data", e.getData());
        assertNull(other.success);
    }

    @Test
    public void httpErrorBecomesAResultItem() throws Exception {
        TestObserver<Result<String>> t = Observable.<Result<String>>error(new java.io.IOException("down"))
                .onErrorResumeNext(new OnHttpErrorNoReport<String>(RuntimeEnvironment.getApplication()))
                .test();
        t.assertComplete();
        Result<String> r = t.values().get(0);
        assertEquals(Result.HTTP_ERROR, r.getCode());
        assertEquals("down", r.getMsg());
    }

    @Test
    public void expireCodesDefaultWhenNoneGiven() {
        assertEquals(40002, ErrorHandler.parseResult(new Result<>(40002, "x", null)).getErrorCode());
        assertNull(ErrorHandler.parseResult(new Result<>(40002, "x", null), 99));
        assertEquals(99, ErrorHandler.parseResult(new Result<>(99, "x", null), 99).getErrorCode());
        assertNull(ErrorHandler.parseResult(new Result<>(0, "x", null)));
    }

    /** Counts log-ins; each succeeds or fails as told. */
    static class CountingReLogin extends AbsRequestReLoginFunction<String> {
        int logins;
        final boolean succeed;

        CountingReLogin(boolean succeed) {
            this.succeed = succeed;
        }

        @NonNull
        @Override
        public Observable<String> requestReLogin(@NonNull AccessTokenExpiredException e) {
            logins++;
            return succeed ? Observable.just("token") : Observable.error(new IllegalStateException("login refused"));
        }
    }

    /** Answers expired until the function has logged in, then success. */
    private static Observable<Result<String>> server(CountingReLogin login, int expireCode) {
        return Observable.defer(() -> Observable.just(login.logins == 0
                ? new Result<String>(expireCode, "expired", null)
                : new Result<>(0, null, "fresh")));
    }

    @Test
    public void expiredTokenLogsInOnceAndRetries() {
        CountingReLogin login = new CountingReLogin(true);
        TestObserver<Result<String>> t = server(login, 60004).compose(new ExpiredRetry<>(login)).test();
        t.assertComplete();
        assertEquals("fresh", t.values().get(0).getData());
        assertEquals(1, login.logins);
    }

    @Test
    public void retryStopsAtTheLimit() {
        CountingReLogin login = new CountingReLogin(true);
        Observable<Result<String>> alwaysExpired = Observable.fromCallable(() -> new Result<String>(30004, "expired", null));
        TestObserver<Result<String>> t = alwaysExpired.compose(new ExpiredRetry<>(login, 2)).test();
        t.assertError(AccessTokenExpiredException.class);
        assertEquals(2, login.logins);
    }

    @Test
    public void failedLoginEndsWithItsErrorAndOtherCodesPass() {
        CountingReLogin refused = new CountingReLogin(false);
        server(refused, 60004).compose(new ExpiredRetry<>(refused)).test().assertError(IllegalStateException.class);

        CountingReLogin custom = new CountingReLogin(true);
        TestObserver<Result<String>> t = server(custom, 60004).compose(new ExpiredRetry<>(custom, 1, 777)).test();
        t.assertComplete();
        assertEquals(60004, t.values().get(0).getCode());
        assertEquals(0, custom.logins);
    }

    @Test
    public void neverReLoginEndsWithTheExpiry() {
        NeverRequestReLoginFunction<Object> never = new NeverRequestReLoginFunction<>();
        Observable.just(new Result<String>(60004, "expired", null))
                .compose(new ExpiredRetry<>(never)).test()
                .assertError(AccessTokenExpiredException.class);
    }
}
