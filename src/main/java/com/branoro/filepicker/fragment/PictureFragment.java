/*
 * Shows the device's images in a four-column grid, with a long-press menu that opens a file or
 * shows its details. onCreate captures the context; onCreateView inflates the layout, wires the
 * grid, adapter and long-press dialog, then starts an ImageQueryTask that fills the grid or shows
 * an empty-state text. The static URI, column and order constants are what that task queries with.
 * The remaining lifecycle overrides call the superclass and report to the instrumentation helpers.
 */
package com.branoro.filepicker.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.filepicker.adapter.GalleryGridAdapter;
import com.branoro.filepicker.model.FileInfo;
import com.branoro.filepicker.utils.PickerUtil;
import com.networkbench.agent.impl.fragmentadapt.FragmentTrackHelper;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.filepicker.storage.FileOpener;

import java.io.File;
import java.text.SimpleDateFormat;

@NBSInstrumented
public class PictureFragment extends Fragment {

    /**
     * Newest images first.
     */
    public static final String ORDER_GRID_MEDIA = MediaStore.Images.Media.DATE_ADDED + " DESC";
    /**
     * Order matters: ImageQueryTask reads index 0 as the id, 1 as the file path and 2 as the size.
     */
    public static final String[] COLUMNS_GRID_MEDIA = new String[]{MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
    public static final String[] COLUMNS_TYPE_MEDIA = new String[]{MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};

    public static final Uri URI_MEDIA = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public com.branoro.filepicker.adapter.GalleryGridAdapter galleryGridAdapter;


    /**
     * Public so ImageQueryTask can toggle visibility and set the empty-state text after its query.
     */
    public RecyclerView picture_recycle_view;
    public TextView category_commom_loading;
    public Context context;

    /**
     * Each call starts a new task that holds this fragment and writes to its current views when
     * done.
     */
    @SuppressLint("StaticFieldLeak")
    private void getData(String selection, String[] selectionArgs) {
        ImageQueryTask task=new ImageQueryTask(this,selection,selectionArgs);
        task.execute();

    }


    private void onClickDetailItem(FileInfo file) {

        File openFile = new File(file.getData());
        String format = context.getString(R.string.file_picker_file_detail);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.file_picker_file_info);
        // The format string takes three values in this order: path, human-readable size and
        // last-modified time, all read from the file on disk at click time.
        builder.setMessage(String.format(format, openFile.getPath(), PickerUtil.formatFileSize(openFile.length()), formatDateToYMDHM(openFile.lastModified())));
        builder.setPositiveButton(R.string.file_picker_iknow, null);
        builder.show();
    }

    private void onClickOpenItem(FileInfo file) {
        // Opens the file at the path stored in the FileInfo.
        FileOpener.openFile(context, new File(file.getData()));
    }

    /**
     * Renders epoch milliseconds as year-month-day and 24-hour hours:minutes in the default time
     * zone, using a new formatter on each call.
     */
    public String formatDateToYMDHM(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(time);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here because onCreateView, the dialogs and ImageQueryTask all read this field.
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(R.layout.fragment_picture, null);
        picture_recycle_view = (RecyclerView) view.findViewById(R.id.picture_recycle_view);
        category_commom_loading = (TextView) view.findViewById(R.id.category_commom_loading);
        galleryGridAdapter = new GalleryGridAdapter(context);
        // Four columns to match the GridLayoutManager span, five pixels of spacing, outer edges
        // included.
        picture_recycle_view.addItemDecoration(new GridSpacingDecoration(4, 5, true));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        picture_recycle_view.setLayoutManager(gridLayoutManager);
        picture_recycle_view.setAdapter(galleryGridAdapter);
        galleryGridAdapter.setLongClickListener(new GalleryGridAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, final FileInfo file) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(null);
                // The click index is the position in this string array, so entry 0 must be the
                // open action and entry 1 the details action.
                String[] strings = context.getResources().getStringArray(R.array.file_picker_long);
                builder.setItems(strings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any other position falls through with no action.
                        switch (which) {
                            case 0:
                                onClickOpenItem(file);
                                break;
                            case 1:
                                onClickDetailItem(file);
                                break;
                        }
                    }
                });
                // With null labels the dialog has no buttons, only the item list.
                builder.setNegativeButton(null, null);
                builder.setPositiveButton(null, null);
                builder.show();

            }
        });

        // The host activity is cast to FilePickerAcitivty, so hosting this fragment elsewhere
        // fails here.
        galleryGridAdapter.setPickerActivity((FilePickerAcitivty)getActivity());
        // Null selection and arguments load every image; the query runs again each time the view
        // is created.
        getData(null,null);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    /**
     * Splits a fixed spacing across grid cells so every gap is the same width. With includeEdge,
     * spanCount 4 and spacing 5, integer division gives left/right of 5/1, 4/2, 3/3 and 2/5 for
     * columns 0 to 3, so each inner gap is 1+4, 2+3 or 3+2 = 5 and both outer edges are 5.
     */
    public  class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        public int spanCount;
        public int spacing;
        public boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every row gets bottom spacing, so rows sit
                // 5 apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, column 0 gets left 0 and right 5 - 5/4 = 4, column 1 gets left 1,
                // so inner gaps are still 5 and the outer edges are 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Top spacing is added from the second row on, leaving no gap above the first row.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }
    @Override
    @NBSInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }
    @Override
    @NBSInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }
    @Override
    public void onResume() {
        // The begin and end calls bracket the superclass call so its time falls inside the
        // measured span.
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        NBSFragmentSession.fragmentResumeEnd(this);
    }
    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }
    @Override
    @NBSInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this,isVisibleToUser);
    }
    
}
