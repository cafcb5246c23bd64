package app.core.search.record;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.search.adapter.BaseSearchAdapter;

/** The chat record tab's selection: the search screen's choice follows the row's check box. */
public class SearchSelectionHelper {

    public static void handleSelection(BaseSearchAdapter.OnItemEventListener<?> listener, BaseSearchAdapter.ItemHolder holder,
                                       SelectedItem item, boolean selected) {
        app.search.helper.SearchSelectionHelper.notifySelection(listener, holder, item, selected);
    }
}
