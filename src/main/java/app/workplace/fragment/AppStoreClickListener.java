/*
 * Dialog listener that, whichever button fires it, tells the wrapped workplace fragment to handle
 * an app store click.
 */
package app.workplace.fragment;

import android.content.DialogInterface;

import com.drarezo.app.fragment.WorkplaceFragment;

public class AppStoreClickListener implements DialogInterface.OnClickListener {

    public final WorkplaceFragment fragment;

    public AppStoreClickListener(WorkplaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.clickAppStore();
    }
}
