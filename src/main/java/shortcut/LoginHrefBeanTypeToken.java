/*
 * Gson type token that captures List<LoginHref> for deserializing such lists, and also keeps the
 * LoginHrefBean given to its constructor.
 */
package shortcut;

import com.google.gson.reflect.TypeToken;
import com.drarezo.start.bean.LoginHrefBean;
import com.branoro.map.sdk.rest.result.LoginHref;

import java.util.List;

public class LoginHrefBeanTypeToken extends TypeToken<List<LoginHref>> {
    public final LoginHrefBean bean;

    public LoginHrefBeanTypeToken(LoginHrefBean loginHrefBean) {
        this.bean = loginHrefBean;
    }
}
