package app.core.search.listener;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.search.adapter.BaseSearchAdapter;

/** A remote result row's check box changed: the search screen's choice follows it. */
public class SelectionHelper {

    public static void handleCheckedChanged(BaseSearchAdapter.OnItemEventListener<?> listener, BaseSearchAdapter.ItemHolder holder,
                                            SelectedItem item, boolean checked) {
        app.search.helper.SearchSelectionHelper.notifySelection(listener, holder, item, checked);
    }
}
