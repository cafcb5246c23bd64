/*
 * Base class for media filters. Subclasses name the MIME types they handle and say why an item is
 * rejected, while accepts decides whether the filter applies to an item at all.
 */
package app.picker.filter;

import android.content.Context;

import com.drarezo.matisse.MimeType;
import com.drarezo.matisse.internal.entity.IncapableCause;
import com.drarezo.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {

    public static final int MAX_SIZE = Integer.MAX_VALUE;
    public static final int MIN_SIZE = 0;

    public static final int KILOBYTE = 1024;

    public abstract IncapableCause getFilterError(Context requestContext, Item item);

    public abstract Set<MimeType> getSupportedTypes();

    /**
     * Returns true on the first supported type that matches the item's content URI, checked
     * through the caller's content resolver; an empty type set gives false.
     */
    public boolean accepts(Context requestContext, Item item) {
        for (MimeType type : getSupportedTypes()) {
            if (type.checkType(requestContext.getContentResolver(), item.getContentUri())) {
                return true;
            }
        }
        return false;
    }
}
