/*
 * Loads one category's files from a media cursor on a background thread and shows them in the
 * owning CategoryCommomFragment. doInBackground takes context, category and sort from the fragment
 * and turns each cursor row into a FileInfo. It keeps a row only when both the recorded size and
 * the on-disk length are positive. onPostExecute then runs on the main thread and either fills the
 * adapter or shows a no-data message.
 */
package com.branoro.filepicker.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.branoro.filepicker.R;
import com.branoro.filepicker.model.FileInfo;
import com.branoro.filepicker.utils.PickerUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class FileLoadTask extends AsyncTask<Object, Void, List<FileInfo>> {

    public transient NBSRunnableInspect nbsHandler;
    /**
     * This fragment is both the source of the query inputs and the target of the results: its
     * fields are read in the background, and its views are written afterwards.
     */
    private final CategoryCommomFragment fragment;

    public FileLoadTask(CategoryCommomFragment categoryCommomFragment) {
        nbsHandler = new NBSRunnableInspect();
        fragment = categoryCommomFragment;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public List<FileInfo> doInBackground(Object... params) {
        NBSRunnableInstrumentation.preRunMethod(this);
        List<FileInfo> files = new ArrayList<>();

        Cursor cursor = PickerUtil.queryFiles(fragment.context, fragment.categoryType, fragment.sortType);
        if (cursor != null) {
            try {
                // An empty cursor skips the loop and leaves files empty, which onPostExecute shows
                // as no data.
                if (cursor.moveToFirst()) {
                    long start = System.currentTimeMillis();
                    do {
                        // Each row reads DATA, _ID, SIZE and DATE_MODIFIED by name. getColumnIndex
                        // returns -1 for a column that is not in the cursor, so queryFiles must
                        // project all four.
                        FileInfo fileInfo = new FileInfo();

                        // 路径
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));

                        int _id = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                        fileInfo.setId(_id);
                        fileInfo.setData(path);
                        fileInfo.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)));
                        // MediaStore records DATE_MODIFIED in seconds, not milliseconds.
                        fileInfo.setModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)));

                        File file = new File(path);
                        // A row is dropped if MediaStore reports size 0, if the file no longer
                        // exists, or if it exists but is empty. For example, a stale row for a
                        // deleted file fails exists().
                        if (fileInfo.getSize() > 0 && file.exists() && file.length() > 0) {
                            files.add(fileInfo);
                        }

                        // Logged for every row, whether it is kept or dropped.
                        Log.d("Picker", fileInfo.toString());
                    } while (cursor.moveToNext());
                    long end = System.currentTimeMillis();
                    Log.d("CategoryCommomFragment", "doInBackground cost:" + (end - start) + "ms");
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
        return files;
    }

    @Override
    public void onPostExecute(List<FileInfo> files) {
        super.onPostExecute(files);
        if (files != null && !files.isEmpty()) {
            fragment.commonAdapter.setFiles(files);
            fragment.commonAdapter.notifyDataSetChanged();

            fragment.category_commom_view.setVisibility(View.VISIBLE);
            fragment.category_commom_loading.setVisibility(View.GONE);
        } else {
            fragment.category_commom_view.setVisibility(View.GONE);
            fragment.category_commom_loading.setVisibility(View.VISIBLE);
            fragment.category_commom_loading.setText(R.string.file_picker_no_data);
        }
    }
}
