/*
 * Browses device storage as a folder listing with a horizontal row of visited folders. At start it
 * lists the first path from StoragePaths. Tapping a folder lists it and appends it to
 * phoneDirAdapter, tapping a row entry lists that level, and goBack pops one level. Every listing
 * goes through getFiles, which also records curPath, so updateFileList can re-list the current
 * folder after the sort or hidden-file setting changes.
 */
package com.branoro.filepicker.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.filepicker.R;
import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.filepicker.adapter.DividerLine;
import com.branoro.filepicker.adapter.PhoneAdapter;
import com.branoro.filepicker.adapter.PhoneDirAdapter;
import com.branoro.filepicker.type.SortType;
import com.branoro.filepicker.utils.PickerUtil;
import com.networkbench.agent.impl.fragmentadapt.FragmentTrackHelper;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.filepicker.storage.StoragePaths;

import java.io.File;
import java.util.List;

@NBSInstrumented
public class PhoneFragment extends Fragment {
    public RecyclerView phone_recycler_view;
    public RecyclerView dir_recycler_view;
    public PhoneAdapter phoneAdapter;
    public PhoneDirAdapter phoneDirAdapter;

    /**
     * Storage paths from StoragePaths; only the first entry is ever listed as the top level.
     */
    public List<String> roots;
    public SortType sortType = SortType.NAME;
    public boolean isShowHidden = false;

    /**
     * Updated by each getFiles call. Every listing in this class goes through getFiles, so this
     * names the folder currently on screen.
     */
    public String curPath;

    /**
     * Picks the PickerUtil listing by sort type: TIME and SIZE have their own listings, and NAME
     * or any other value uses the name-sorted one. Each call applies the current isShowHidden
     * setting.
     */
    private List<File> getFiles(String path, SortType sortType) {
        curPath = path;
        switch (sortType) {
            case TIME:
                return (PickerUtil.listFilesSortedByTime(path, isShowHidden));
            case SIZE:
                return (PickerUtil.listFilesSortedBySize(path, isShowHidden));
            default:
                return (PickerUtil.listFilesSortedByName(path, isShowHidden));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation; the file list built in onCreateView needs at least one entry.
        roots = StoragePaths.getStoragePaths();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(R.layout.fragment_phone, null);
        phone_recycler_view = view.findViewById(R.id.phone_recycler_view);
        dir_recycler_view = view.findViewById(R.id.dir_recycler_view);

        initPhoneRecyclerView();
        initDirRecyclerView();

        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    private void initDirRecyclerView() {
        FilePickerAcitivty activity = (FilePickerAcitivty) getActivity();
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        // Horizontal, so the visited folders line up left to right as a path.
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        phoneDirAdapter = new PhoneDirAdapter(activity.getBaseContext());
        dir_recycler_view.setLayoutManager(mLinearLayoutManager);
        dir_recycler_view.setAdapter(phoneDirAdapter);
        phoneDirAdapter.setClickListener(new PhoneDirAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(List<String> paths, int postion, int count) {
                phoneDirAdapter.notifyItemRangeChanged(postion, count);
                // A single remaining entry means the top level, which is listed from roots.get(0)
                // rather than from that entry's own string. Otherwise the last element of paths is
                // listed.
                if (paths.size() == 1) {
                    phoneAdapter.setFiles(getFiles(roots.get(0), sortType));
                } else {
                    phoneAdapter.setFiles(getFiles(paths.get(paths.size() - 1), sortType));
                }
                phoneAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initPhoneRecyclerView() {
        FilePickerAcitivty activity = (FilePickerAcitivty) getActivity();
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        phone_recycler_view.setLayoutManager(mLinearLayoutManager);
        // With no storage roots the method stops here and no phoneAdapter is created;
        // updateFileList, goBack and the row listener all need one.
        if (roots == null || roots.isEmpty()) {
            return;
        }

        for (String p : roots) {
            Log.d("FilePicker", p);
        }

        // The first root is listed at start, which also sets curPath to that root.
        phoneAdapter = new PhoneAdapter(activity, getFiles(this.roots.get(0), sortType));
        phoneAdapter.setPickerActivity(activity);
        phone_recycler_view.setAdapter(phoneAdapter);
        phoneAdapter.setClickListener(new PhoneAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(File f, int postion) {
                // 如果是文件夹，刷新phoneAdapter，刷新dirAdapter
                if (f.isDirectory()) {
                    // A folder replaces the listing and is appended to the visited-folder row;
                    // tapping a plain file changes nothing here.
                    phoneAdapter.setFiles(getFiles(f.getPath(), sortType));
                    phoneDirAdapter.addDir(f.getPath());
                    phoneAdapter.notifyDataSetChanged();
                }
            }
        });
        DividerLine dividerItemDecoration = new DividerLine(1);
        dividerItemDecoration.setSize(1);
        dividerItemDecoration.setColor(0xFFDDDDDD);
        phone_recycler_view.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isShowHidden() {
        return isShowHidden;
    }

    /**
     * Re-lists curPath in the new order; this needs the phoneAdapter that onCreateView creates.
     */
    public void updateFileList(SortType sortType) {
        this.sortType = sortType;
        phoneAdapter.setFiles(getFiles(curPath, sortType));
        phoneAdapter.notifyDataSetChanged();
    }

    /**
     * Works like the sort overload but toggles hidden entries and keeps the current sort.
     */
    public void updateFileList(boolean isShowHidden) {
        this.isShowHidden = isShowHidden;
        phoneAdapter.setFiles(getFiles(curPath, sortType));
        phoneAdapter.notifyDataSetChanged();
    }

    /**
     * Pops one level and returns true; when one entry or none remains, nothing is popped and it
     * returns false.
     */
    public boolean goBack() {
        if (phoneDirAdapter.getDirs() != null && phoneDirAdapter.getDirs().size() > 1) {
            phoneDirAdapter.removeLastDir();

            List<String> dirs = phoneDirAdapter.getDirs();
            int size = dirs.size();
            // The removed item was after the remaining entries, so size is passed as its
            // position.
            phoneDirAdapter.notifyItemRemoved(size);

            // Example: dirs [first, /a, /a/b] becomes [first, /a] with size 2, so /a is listed.
            // From [first, /a] it becomes [first] with size 1, so roots.get(0) is listed, matching
            // what a tap on the single remaining entry does.
            String newPath = size >= 2 ? dirs.get(size - 1) : roots.get(0);
            phoneAdapter.setFiles(getFiles(newPath, sortType));
            phoneAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @NBSInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
