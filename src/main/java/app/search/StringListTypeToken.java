/*
 * Gson type token for ArrayList<String>, whose subclassing captures the generic type. It also
 * holds a reference to the search activity.
 */
package app.search;

import com.google.gson.reflect.TypeToken;
import com.drarezo.search.V5SearchActivity;

import java.util.ArrayList;

public class StringListTypeToken extends TypeToken<ArrayList<String>> {

    public final V5SearchActivity activity;

    public StringListTypeToken(V5SearchActivity v5SearchActivity) {
        this.activity = v5SearchActivity;
    }

}
