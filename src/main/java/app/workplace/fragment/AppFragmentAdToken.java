/*
 * Gson type token for a Result of AdPage that also keeps a reference to the owning app fragment.
 */
package app.workplace.fragment;

import com.google.gson.reflect.TypeToken;
import com.drarezo.app.fragment.AppFragment;
import com.drarezo.http.result.Result;
import com.branoro.map.sdk.model.AdPage;

public class AppFragmentAdToken extends TypeToken<Result<AdPage>>{

    public final AppFragment fragment;

    public AppFragmentAdToken(AppFragment fragment) {
        this.fragment = fragment;
    }
}
