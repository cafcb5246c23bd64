/*
 * Shows one file category as a vertical list filled from a media query. create stores the category
 * in the fragment arguments, onCreate reads it back and fixes the sort to time, and onCreateView
 * builds the list and its adapter and then starts a FileLoadTask. That task reads context,
 * categoryType and sortType from this fragment off the main thread, then fills commonAdapter and
 * switches between the list and loading views, so those fields must be set before getData runs. A
 * long press offers opening the pressed file or viewing its details.
 */
package com.branoro.filepicker.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.filepicker.adapter.CommonAdapter;
import com.branoro.filepicker.adapter.DividerLine;
import com.branoro.filepicker.model.FileInfo;
import com.branoro.filepicker.type.CategoryType;
import com.branoro.filepicker.type.SortType;
import com.branoro.filepicker.utils.PickerUtil;
import com.networkbench.agent.impl.fragmentadapt.FragmentTrackHelper;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.filepicker.storage.FileOpener;

import java.io.File;
import java.text.SimpleDateFormat;

@NBSInstrumented
public class CategoryCommomFragment extends Fragment {
    public RecyclerView category_commom_view;
    public TextView category_commom_loading;
    public CommonAdapter commonAdapter;
    public Context context;

    public CategoryType categoryType = CategoryType.DOCUMENT;
    public SortType sortType;

    /**
     * The key "CategoryType" must match the one read in onCreate. The framework keeps arguments
     * when it recreates the fragment, so the chosen category survives recreation.
     */
    public static CategoryCommomFragment create(CategoryType categoryType) {
        CategoryCommomFragment categoryCommomFragment = new CategoryCommomFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CategoryType", categoryType);
        categoryCommomFragment.setArguments(bundle);
        return categoryCommomFragment;
    }

    @SuppressLint("StaticFieldLeak")
    private void getData() {
        // The task keeps a reference to this fragment rather than copies of its fields, so it sees
        // whatever categoryType and sortType hold when its background work starts.
        FileLoadTask loadTask = new FileLoadTask(this);
        loadTask.execute();
    }

    /**
     * 查看文件信息
     */
    private void onClickDetailItem(FileInfo info) {
        File f = new File(info.getData());

        String text = context.getString(R.string.file_picker_file_detail);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.file_picker_file_info);
        // The format string takes three values in this order: path, size text from
        // PickerUtil.formatSize, and modified time. If the file has since been deleted,
        // File.length and File.lastModified both return 0, so the dialog shows a zero size and the
        // epoch date.
        dialog.setMessage(String.format(text, f.getPath(), PickerUtil.formatSize(f.length()), formatDateToYMDHM(f.lastModified())));
        dialog.setPositiveButton(R.string.file_picker_iknow, null);
        dialog.show();
    }

    /**
     * 打开文件
     */
    private void onClickOpenItem(FileInfo info) {
        File f = new File(info.getData());
        // Opening is handed to FileOpener with the cached context, using the path stored in the
        // FileInfo.
        FileOpener.openFile(context, f);
    }

    /**
     * 时间格式转换成带分的时間格式
     *
     * @param timeStamp 时间戳
     */
    public String formatDateToYMDHM(long timeStamp) {
        // A new formatter is built on every call, using the default locale and time zone. format
        // treats the long as milliseconds, so 0 prints 1970-01-01 00:00 when the zone is UTC.
        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return fm.format(timeStamp);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, as when the fragment is built directly instead of through create, the
        // category stays at the field default DOCUMENT.
        if (bundle != null) {
            categoryType = (CategoryType) bundle.getSerializable("CategoryType");
        }
        sortType = SortType.TIME;
        // Cached once here and used later by the adapter, both dialogs and the load task.
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        // Inflated with a null parent, so the root view's layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_category_commom, null);
        category_commom_view = view.findViewById(R.id.category_commom_view);
        category_commom_loading = view.findViewById(R.id.category_commom_loading);

        /*
         * 加载文件列表
         */
        commonAdapter = new CommonAdapter(context);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        category_commom_view.setLayoutManager(mLinearLayoutManager);
        // The cast requires the host activity to be a FilePickerAcitivty; any other host throws
        // ClassCastException here.
        commonAdapter.setPickerActivity((FilePickerAcitivty) getActivity());
        commonAdapter.setLongClickListener(new CommonAdapter.OnItemLongClickListener() {
            @Override
            public void onLongClick(int position, FileInfo info) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(null);
                builder.setItems(context.getResources().getStringArray(R.array.file_picker_long), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indexes follow the file_picker_long array: 0 opens the file, 1 shows its
                        // details, and any other entry does nothing.
                        switch (which) {
                            case 0:
                                onClickOpenItem(info);
                                break;
                            case 1:
                                onClickDetailItem(info);
                                break;
                        }
                    }
                });
                builder.setNegativeButton(null, null);
                builder.setPositiveButton(null, null);
                builder.show();
            }
        });
        category_commom_view.setAdapter(commonAdapter);
        DividerLine dividerItemDecoration = new DividerLine(1);
        dividerItemDecoration.setSize(1);
        dividerItemDecoration.setColor(0xFFDDDDDD);
        category_commom_view.addItemDecoration(dividerItemDecoration);

        // Started last, after the adapter and both views exist, because the task's onPostExecute
        // writes to all three.
        getData();

        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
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
        // The begin and end calls wrap super.onResume; onStart and onCreateView use the same
        // pattern.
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
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
