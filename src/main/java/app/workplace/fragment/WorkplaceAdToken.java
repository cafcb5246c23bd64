/*
 * Gson type token for a Result of AdPage, which also carries the workplace fragment it was made
 * for.
 */
package app.workplace.fragment;

import com.google.gson.reflect.TypeToken;
import com.drarezo.app.fragment.WorkplaceFragment;
import com.drarezo.http.result.Result;
import com.branoro.map.sdk.model.AdPage;

public class WorkplaceAdToken extends TypeToken<Result<AdPage>>{

    public final WorkplaceFragment fragment;

    public WorkplaceAdToken(WorkplaceFragment fragment) {
        this.fragment = fragment;
    }
}
