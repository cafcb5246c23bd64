/*
 * Contract for a search host that also acts as a ChooseHost. It switches tabs and exposes result
 * fragments keyed by Integer, a possibly null keyword and a selectable flag.
 */
package app.search;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.drarezo.search.fragment.SearchResultFragment;

import app.contacts.choose.ChooseHost;

public interface SearchTabContract extends ChooseHost {

    void setCurrentTab(int position);

    ArrayMap<Integer, SearchResultFragment> getFragmentArrayMap();


    @Nullable
    String getKeyword();

    boolean selectable();
}
