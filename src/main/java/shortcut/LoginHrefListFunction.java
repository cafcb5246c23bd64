/*
 * RxJava mapping step that casts each emitted value to a List, passes it to
 * LoginHrefBean.cacheHrefs and emits the same list unchanged, via one shared stateless INSTANCE.
 */
package shortcut;

import com.drarezo.start.bean.LoginHrefBean;

import io.reactivex.functions.Function;

import java.util.List;

public final class LoginHrefListFunction implements Function {
    public static final LoginHrefListFunction INSTANCE = new LoginHrefListFunction();

    private LoginHrefListFunction() {
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object o) throws Exception {
        List list = (List) o;
        LoginHrefBean.cacheHrefs(list);
        return list;
    }
}
