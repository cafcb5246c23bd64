package app.search.helper;

import android.content.Context;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.search.adapter.BaseSearchAdapter;

import app.search.SearchTabContract;

/**
 * Search tab events that act on the search screen itself (the SearchTabContract the rows live in).
 */
public class SearchSelectionHelper {

    /** The "all" page is the first tab and holds every tab's preview: there is no further tab to open. */
    public static void notifyTabSelected(BaseSearchAdapter.OnItemEventListener<?> listener) {
    }

    /** A row checked or unchecked in multiple choice: the search screen's choice follows it. */
    public static void notifySelection(BaseSearchAdapter.OnItemEventListener<?> listener, BaseSearchAdapter.ItemHolder holder,
                                       SelectedItem item, boolean checked) {
        SearchTabContract host = host(holder.itemView.getContext());
        if (host == null || item == null) {
            return;
        }
        if (checked) {
            host.addSelected(item);
        } else {
            host.removeSelected(item);
        }
    }

    static SearchTabContract host(Context context) {
        while (context instanceof android.content.ContextWrapper && !(context instanceof SearchTabContract)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof SearchTabContract ? (SearchTabContract) context : null;
    }
}
