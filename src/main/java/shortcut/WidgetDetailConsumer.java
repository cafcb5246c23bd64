package shortcut;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.branoro.bean.ModuleUIHelper;
import com.branoro.connect.R;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.model.ModuleInfo;

import io.reactivex.functions.Consumer;

/**
 * Opens the module a desktop shortcut names; a module that was taken off shows a dialog that only
 * OK closes, which also closes the launch screen.
 */
public class WidgetDetailConsumer implements Consumer<ModuleInfo> {
    private final Context context;

    public WidgetDetailConsumer(Context context) {
        this.context = context;
    }

    @Override
    public void accept(ModuleInfo moduleInfo) {
        FragmentActivity activity = (FragmentActivity) context;
        if (!moduleInfo.isDeprecated()) {
            ModuleUIHelper.handleShortcutModule(activity, moduleInfo);
            return;
        }
        McDialogFragment dialogFragment = McDialogFragment.newInstance(new AlertDialog.Builder(context)
                .setTitle(com.branoro.wrap.R.string.warmprompt)
                .setMessage(R.string.module_is_ban)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish())
                .create());
        dialogFragment.setCancelable(false);
        dialogFragment.show(activity.getSupportFragmentManager());
    }
}
