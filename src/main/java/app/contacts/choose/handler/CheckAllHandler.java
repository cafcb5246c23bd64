/*
 * A GroupMemberStrategy variant that adds a check-all title and supports select all. It reports
 * its selection as locked and accepts a count only up to the host's maxSelectedCount.
 */
package app.contacts.choose.handler;

import androidx.annotation.NonNull;

import com.branoro.connect.R;

import app.contacts.choose.ChooseHost;

public class CheckAllHandler extends GroupMemberStrategy {
    public CheckAllHandler(@NonNull ChooseHost target) {
        super(target);
    }

    @Override
    public String getAtAllTitle() {
        return activity().getString(R.string.messages_check_all);
    }

    @Override
    public boolean acceptsCount(int count) {
        // The limit is inclusive: with a maximum of 50, 50 is accepted and 51 is not.
        return count <= getHost().maxSelectedCount();
    }

    @Override
    public boolean isSelectionLocked() {
        return true;
    }

    @Override
    public boolean supportsSelectAll() {
        return true;
    }
}
