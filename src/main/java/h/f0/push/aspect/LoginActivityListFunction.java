/*
 * RxJava mapping step that casts each emitted value to a List, hands it to
 * LoginActivityBak.cacheLoginHrefs and passes the same list downstream unchanged, through one
 * shared stateless INSTANCE.
 */
package h.f0.push.aspect;

import com.drarezo.start.activity.LoginActivityBak;

import io.reactivex.functions.Function;

import java.util.List;

public final class LoginActivityListFunction implements Function {
    public static final LoginActivityListFunction INSTANCE = new LoginActivityListFunction();

    private LoginActivityListFunction() {
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object o) throws Exception {
        List list = (List) o;
        LoginActivityBak.cacheLoginHrefs(list);
        return list;
    }
}
