/*
 * Gson type token that captures the generic type List<LoginHref> for deserializing such lists, and
 * also keeps the LoginActivityBak passed to its constructor.
 */
package h.f0.push.aspect;

import com.google.gson.reflect.TypeToken;
import com.drarezo.start.activity.LoginActivityBak;
import com.branoro.map.sdk.rest.result.LoginHref;

import java.util.List;

public class LoginActivityTypeToken extends TypeToken<List<LoginHref>> {
    public final LoginActivityBak activity;

    public LoginActivityTypeToken(LoginActivityBak loginActivityBak) {
        this.activity = loginActivityBak;
    }
}
