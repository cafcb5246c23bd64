/*
 * Turns a cursor of album rows into list items. newView inflates an empty row, and bindView fills
 * it from the cursor's current row. The cover image is handed to whichever image engine the shared
 * SelectionSpec holds. Both constructors read the theme's placeholder drawable once, so every row
 * reuses it while its cover loads.
 */
package app.picker.album;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarezo.matisse.R;
import com.drarezo.matisse.internal.entity.Album;

import app.picker.spec.SelectionSpec;

import java.io.File;

/**
 * Adapter for Album list
 *
 */
public class AlbumAdapter extends CursorAdapter {

    public final Drawable placeholder;

    public AlbumAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);

        // The placeholder is read from the current theme, and the TypedArray has to be recycled
        // after the drawable is taken from it.
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{
                R.attr.album_thumbnail_placeholder
        });
        placeholder = ta.getDrawable(0);
        ta.recycle();
    }

    public AlbumAdapter(Context context, Cursor c, int flag) {
        super(context, c, flag);

        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{
                R.attr.album_thumbnail_placeholder
        });
        placeholder = ta.getDrawable(0);
        ta.recycle();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Album.valueOf reads the row the cursor points at, which CursorAdapter moves to this
        // item's position before it calls bindView.
        Album album = Album.valueOf(cursor);
        ((TextView) view.findViewById(R.id.album_name)).setText(album.getDisplayName(context));
        ((TextView) view.findViewById(R.id.album_media_count)).setText(String.valueOf(album.getCount()));
        ImageView albumCover = view.findViewById(R.id.album_cover);
        // The cover is loaded from a local file path and sized to a square of the grid cell size
        // in pixels, with the theme placeholder shown until it arrives.
        SelectionSpec.getInstance().imageEngine.displayBitmap(context
                , context.getResources().getDimensionPixelSize(R.dimen.media_grid_size)
                , placeholder
                , albumCover
                , Uri.fromFile(new File(album.getCoverPath())));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the list adds the returned view itself; the parent is
        // passed only so the layout params from the XML are applied.
        return inflater.inflate(R.layout.album_list_item, parent, false);
    }
}
