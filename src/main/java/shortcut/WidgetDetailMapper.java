package shortcut;

import android.content.Context;

import com.branoro.map.sdk.model.ModuleInfo;
import com.drarezo.http.result.Result;

import io.reactivex.functions.Function;

/** The module a desktop shortcut names, out of the widget-detail answer; a failed answer is an error. */
public class WidgetDetailMapper implements Function<Result<ModuleInfo>, ModuleInfo> {
    private final Context context;
    private final String identifier;

    public WidgetDetailMapper(Context context, String identifier) {
        this.context = context;
        this.identifier = identifier;
    }

    @Override
    public ModuleInfo apply(Result<ModuleInfo> result) throws Exception {
        if (result == null || !result.isSuccess() || result.getData() == null) {
            throw new IllegalStateException("no module for shortcut " + identifier);
        }
        return result.getData();
    }
}
