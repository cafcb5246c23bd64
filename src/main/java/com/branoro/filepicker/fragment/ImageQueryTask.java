/*
 * Loads image rows from the media store on a background thread and shows them in the owning
 * PictureFragment's grid. doInBackground queries with the fragment's URI, column list and sort
 * order plus the selection given at construction, and builds one FileInfo per row. onPostExecute
 * runs on the main thread and either hands the list to the fragment's adapter or swaps the grid
 * for a "no data" text. The task reads the fragment's context and writes its views and adapter
 * directly, so all of these must be set before execute; PictureFragment sets them in onCreate and
 * onCreateView before it calls getData.
 */
package com.branoro.filepicker.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.filepicker.R;
import com.branoro.filepicker.model.FileInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ImageQueryTask extends AsyncTask<Object, Void, List<FileInfo>> {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public final PictureFragment fragment;
    /**
     * Passed to the query unchanged; PictureFragment passes null for both, which matches every
     * image.
     */
    public final String selection;
    public final String[] selectionArgs;

    public ImageQueryTask(PictureFragment fragment, String selection, String[] selectionArgs) {
        this.fragment = fragment;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    public List<FileInfo> doInBackground(Object... params) {
        // Paired with sufRunMethod in the finally block, so the end call runs even when the query
        // throws.
        NBSRunnableInstrumentation.preRunMethod(this);
        List<FileInfo> list = new ArrayList<FileInfo>();
        Cursor cursor = null;
        try {
            cursor = fragment.context.getContentResolver().query(
                    PictureFragment.URI_MEDIA, PictureFragment.COLUMNS_GRID_MEDIA, selection, selectionArgs, PictureFragment.ORDER_GRID_MEDIA);
            if (cursor != null) {
                // moveToFirst is false for an empty cursor, so zero rows skip the do-while and
                // leave the list empty.
                if (cursor.moveToFirst()) {
                    do {
                        FileInfo entry = new FileInfo();
                        // Columns are looked up by name through COLUMNS_GRID_MEDIA, whose
                        // positions 0, 1 and 2 must stay id, file path and size.
                        entry.setId(cursor.getInt(cursor.getColumnIndex(PictureFragment.COLUMNS_GRID_MEDIA[0])));
                        entry.setData(cursor.getString(cursor.getColumnIndex(PictureFragment.COLUMNS_GRID_MEDIA[1])));
                        entry.setSize(cursor.getInt(cursor.getColumnIndex(PictureFragment.COLUMNS_GRID_MEDIA[2])));
                        list.add(entry);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // Rows gathered before the failure stay in the list and are still returned.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor both after a full pass and after an
            // exception.
            if (cursor != null) {
                cursor.close();
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
        // Never null here; a null cursor or a failed query gives an empty list.
        return list;
    }

    @Override
    public void onPostExecute(List<FileInfo> fileInfos) {
        super.onPostExecute(fileInfos);
        // An empty result hides the grid and reuses the loading text view as the empty-state
        // message.
        if (fileInfos == null || fileInfos.isEmpty()) {
            fragment.picture_recycle_view.setVisibility(RecyclerView.GONE);
            fragment.category_commom_loading.setVisibility(View.VISIBLE);
            fragment.category_commom_loading.setText(R.string.file_picker_no_data);
            return;
        }
        // The data-set notification is what makes the grid redraw with the new list.
        fragment.galleryGridAdapter.setFiles(fileInfos);
        fragment.galleryGridAdapter.notifyDataSetChanged();
        fragment.picture_recycle_view.setVisibility(RecyclerView.VISIBLE);
        fragment.category_commom_loading.setVisibility(View.GONE);
    }
}
