/*
 * Responds to group list header toggles; group selection does nothing. When a header low in the
 * list collapses, the list scrolls so the header moves toward mid-height.
 */
package session.group.callback;

import android.view.View;

import com.drarezo.contacts.adapter.GroupListAdapter;
import com.drarezo.contacts.adapter.GroupsAdapter;
import com.drarezo.contacts.choose.item.GroupSelectedItem;
import com.drarezo.session.fragment.GroupFragment;

import io.reactivex.Observable;

public class GroupListScrollListener implements GroupListAdapter.GroupSelectListener {
    private final GroupFragment fragment;

    public GroupListScrollListener(GroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGroupSelected(GroupListAdapter adapter, GroupsAdapter.ItemHolder holder, GroupSelectedItem item) {

    }

    @Override
    public void onHeaderToggled(GroupListAdapter adapter, int position, boolean expand, View view) {
        // The offset is the header's top minus half the list height, or 0 when the top lies above
        // that line. For example, height 1000 and top 700 give 200, scrolled after 300 ms. It runs
        // only on collapse and only for a positive offset.
        Observable.just(view)
                .map(view1 -> {
                    int height = fragment.recyclerView.getHeight() / 2;
                    int y = view.getTop() > height ? view.getTop() - height : 0;
                    return y;
                })
                .filter(offset -> {
                    return offset > 0 && !expand;
                })
                .doOnNext(offset -> {
                    fragment.recyclerView.postDelayed(() -> {
                        fragment.recyclerView.smoothScrollBy(0, offset);
                    }, 300);
                })
                .subscribe();
    }

}
