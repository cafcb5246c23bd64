/*
 * Shows the current user's downloaded courses as an expandable list, with courses as groups and
 * their files as children, and lets the user select courses and delete them. onCreate binds the
 * views, and init wires the listeners and calls initListData. initListData saves the course passed
 * in the Intent and queries the user's courses on an io thread. refreshUI then fills the adapter
 * on the main thread and starts downloads for that course's missing files. Edit mode is toggled by
 * pressEditBtn, and the adapter's checked-group set is the shared selection read by the group
 * click, check-all and delete paths. delete removes database rows, local files and download
 * states, then re-queries and leaves edit mode.
 */
package com.branoro.course.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drarezo.base.BaseActivity;
import com.drarezo.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.course.R;
import com.branoro.course.adapter.ExpandableListAdapter;
import com.branoro.course.bean.DownloadBean;
import com.branoro.course.database.CourseDao;
import com.branoro.course.database.CourseEntityDao;
import com.branoro.course.model.CourseEntityInfo;
import com.branoro.course.model.CourseInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.reactivestreams.Subscription;

@NBSInstrumented
public class DownloadActivity extends BaseActivity<CommonApplication> {

    /**
     * Key under which the launching Intent carries a Serializable CourseInfo; when it is absent,
     * courseInfo stays null and nothing is saved or downloaded on open.
     */
    public static final String COURSE_INFO_EXTRA = "courseInfo";
    /**
     * Flipped by pressEditBtn and forced to true just before the final pressEditBtn in delete; the
     * group click and check listeners do nothing while it is false.
     */
    public boolean isEditMode = false;
    public TextView emptyTv, checkTv, deleteTv;

    public RelativeLayout emptyLayout;
    public ExpandableListView listView;
    public LinearLayout editLayout;
    public CourseDao courseDao;
    public CourseEntityDao courseEntityDao;
    /**
     * Course handed in by the Intent, or null; used both to save the course before the first query
     * and to pick which course downCourse resumes.
     */
    public CourseInfo courseInfo;
    public ExpandableListAdapter listAdapter;
    public DownloadBean downloadBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.activityCreateBeginIns(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_download);
        bindView();
        init();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void bindView() {
        emptyTv = (TextView) findViewById(R.id.empty_tv);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        listView = (ExpandableListView) findViewById(R.id.course_listview);
        checkTv = (TextView) findViewById(R.id.course_check_tv);
        deleteTv = (TextView) findViewById(R.id.course_delete_tv);
        editLayout = (LinearLayout) findViewById(R.id.course_edit_layout);
    }

    /**
     * Deletes depth-first: a directory's children are removed before the directory itself, since
     * File.delete fails on a non-empty directory. It stops and returns false at the first failure,
     * leaving the remaining entries in place; a plain file is deleted directly.
     */
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Finds the course whose ID matches newCourseInfo and calls resumeDownload for each of its
     * entities that has no local file on disk. For example, with entities f1 already on disk and
     * f2 missing, only f2 is resumed.
     */
    private void downCourse(List<CourseInfo> courseInfos, final CourseInfo newCourseInfo) {
        if (newCourseInfo == null || courseInfos == null) {
            return;
        }
        // only the first matching course that has entities is handled
        for (CourseInfo info : courseInfos) {
            if (info != null && TextUtils.equals(newCourseInfo.getCourseID(), info.getCourseID())
                    && info.getList() != null) {
                for (CourseEntityInfo entityInfo : info.getList()) {
                    if (entityInfo != null) {
                        File localFile = downloadBean.getLocalFile(entityInfo.getFileID());
                        if (localFile == null || !localFile.exists()) {//用户未下载的情况下  开始下载的策略
                            downloadBean.resumeDownload(entityInfo);
                        }
                    }
                }
                break;
            }
        }
    }

    private void init() {
        // Null when the activity was started without the courseInfo extra.
        courseInfo = (CourseInfo) getIntent().getSerializableExtra(COURSE_INFO_EXTRA);
        courseDao = CourseDao.getInstance(this);
        courseEntityDao = CourseEntityDao.getInstance(this);
        downloadBean = DownloadBean.getInstance(this);
        listAdapter = new ExpandableListAdapter(this);
        listView.setAdapter(listAdapter);
        // Returning false keeps the list's default expand/collapse behaviour even in edit mode.
        // The label switches back to select-all once no group is left checked.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {
                if (isEditMode) {
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
                    checkBox.setChecked(!checkBox.isChecked());
                    listAdapter.notifyDataSetChanged();

                    boolean setTxt = listAdapter.getCheckedGroups().isEmpty();
                    setCheckTextView(setTxt);
                }
                return false;
            }
        });

        // Keeps both buttons in step with the selection: any checked group offers cancel-all and
        // marks delete as selected, and an empty selection resets both.
        listAdapter.setCheckListener(new ExpandableListAdapter.CheckListener() {
            @Override
            public void onClick(boolean isChecked, int childPosition) {
                if (isEditMode) {
                    if (listAdapter.getCheckedGroups().size() > 0) {
                        setCheckTextView(false);
                        setDeleteTextView(false);
                    } else {
                        setCheckTextView(true);
                        setDeleteTextView(true);
                    }
                }
            }
        });
        // Child taps open the entity for playback through onItemClick.
        listAdapter.setPlayListener(new ExpandableListAdapter.PlayListener() {
            @Override
            public void onClick(CourseEntityInfo courseEntityInfo) {
                onItemClick(courseEntityInfo);
            }
        });

        checkTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onClickCheckAll();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        deleteTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                deleteSelected();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        initListData();
    }

    private void initListData() {
        Flowable.create(new FlowableOnSubscribe<List<CourseInfo>>() {
            @Override
            public void subscribe(FlowableEmitter<List<CourseInfo>> emitter) throws Exception {
                if (courseInfo != null) {
                    courseInfo.setUid(getAppContext().getLastUid());
                    downloadBean.saveCourse(courseInfo);
                }

                List<CourseInfo> resultList = courseDao.queryByKey(downloadBean.getUserId());
                // A null query result becomes an empty list, because RxJava 2 rejects null in
                // onNext; refreshUI then shows the empty layout.
                emitter.onNext(resultList == null ? new ArrayList<CourseInfo>() : resultList);
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .compose(this.<List<CourseInfo>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CourseInfo>>() {
                    @Override
                    public void accept(List<CourseInfo> resultList) throws Exception {
                        // isDown is true only on this initial load, so opening the screen triggers
                        // downloads for the passed course but a refresh after deletion does not.
                        refreshUI(resultList, true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged; the views keep their initial layout state.
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Video entities open in VideoPlayActivity, using the downloaded local path when a local file
     * exists and the remote zip URL otherwise. Other entities open their SCORM entry URL in the
     * web helper, titled with the file name. Any exception is logged instead of crashing the tap.
     */
    private void onItemClick(CourseEntityInfo entityInfo) {
        if (entityInfo != null) {
            try {
                if (entityInfo.isVideoType()) {
                    Intent intent = new Intent(this, VideoPlayActivity.class);
                    String url;
                    if (downloadBean.hasLocalFile(entityInfo.getFileID())) {
                        url = downloadBean.getLocalPath(entityInfo.getFileID());
                    } else {
                        url = entityInfo.getZipurl();//网络路径
                    }
                    intent.putExtra(VideoPlayActivity.EXTRA_URL, url);
                    startActivity(intent);
                } else {
                    String url = downloadBean.getScormEntryUrl(entityInfo.getFileID());
                    WebHelper.intent(getActivity()).from(From.WEB)
                            .url(url)
                            .title(entityInfo.getFilename())
                            .start();
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }

    /**
     * Switches between the empty layout and the list, hands the list to the adapter even when it
     * is null, and expands every group so that all files are visible. Exceptions are logged.
     */
    private void refreshUI(List<CourseInfo> resultList, boolean isDown) {
        try {
            if (null == resultList || resultList.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            listAdapter.setCourseInfos(resultList);
            listAdapter.notifyDataSetChanged();
            if (resultList != null && !resultList.isEmpty()) {
                for (int i = 0; i < resultList.size(); i++) {
                    listView.expandGroup(i);
                }
            }
            if (isDown) {
                downCourse(resultList, courseInfo);//去检查下
            }

        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public void delete() {
        // The checked set is read on the calling thread when just() is built. Because the
        // subscribeOn(main) further down runs the subscription on the main thread, showLoading
        // runs there while the item itself is emitted on io.
        Flowable.just(listAdapter.getCheckedGroups()).subscribeOn(Schedulers.io()).doOnSubscribe((new Consumer<Subscription>() {
            @Override
            public void accept(Subscription s) throws Exception {
                showLoading(false);
            }
        })).subscribeOn(AndroidSchedulers.mainThread()).map(new Function<Set<Integer>, Set<Integer>>() {
            @Override
            public Set<Integer> apply(Set<Integer> integers) throws Exception {
                // Copies the indexes so that the next step can remove entries from the adapter's
                // live checked set while iterating this separate copy.
                Set<Integer> newSet = new HashSet<>();
                for (int g : integers) {
                    newSet.add(g);
                }
                return newSet;
            }
        }).doOnNext(new Consumer<Set<Integer>>() {
            @Override
            public void accept(Set<Integer> integers) throws Exception {
                // Group indexes still match the adapter's current list, because setCourseInfos is
                // only called later in refreshUI, after every deletion is done.
                for (Integer i : integers) {
                    if (i == null) {
                        continue;
                    }
                    // For each selected course this unchecks it, deletes its course row, and for
                    // every entity deletes its entity row and downloaded file. For non-video
                    // entities it also deletes the extracted folder, and it then drops the
                    // entity's download state.
                    CourseInfo info = listAdapter.getGroup(i);
                    if (info != null) {
                        listAdapter.getCheckedGroups().remove(i);
                        courseDao.deleteByCourseId(info);//删除 course
                        if (info.getList() != null) {
                            for (CourseEntityInfo entityInfo : info.getList()) {
                                if (entityInfo == null) {
                                    continue;
                                }
                                courseEntityDao.deleteByFileId(entityInfo);//删除 entity
                                File localFile = downloadBean.getLocalFile(entityInfo.getFileID());
                                if (localFile != null && localFile.exists()) {
                                    localFile.delete();//只删除压缩文件

                                }
                                // SCORE解压 文件夹
                                if (!entityInfo.isVideoType()) {
                                    File dirFile = new File(downloadBean.getDirPath(entityInfo.getFileID()));
                                    if (dirFile.exists()) {
                                        deleteDir(dirFile);
                                    }
                                }
                                downloadBean.getDownloadStates().remove(entityInfo.getFileID());
                            }
                        }
                    }
                }
            }

        }).map(new Function<Set<Integer>, List<CourseInfo>>() {
            @Override
            public List<CourseInfo> apply(Set<Integer> integers) throws Exception {
                // Re-reads the user's courses after deletion so the list reflects what remains; a
                // null result becomes an empty list, as in initListData.
                List<CourseInfo> resultList = courseDao.queryByKey(downloadBean.getUserId());
                return resultList == null ? new ArrayList<CourseInfo>() : resultList;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                // Runs on the main thread on success or error. It resets both buttons, and setting
                // isEditMode to true right before pressEditBtn makes that toggle always leave edit
                // mode.
                hideTipsDialog();
                setCheckTextView(true);
                setDeleteTextView(true);
                isEditMode = true;
                pressEditBtn();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<CourseInfo>>() {
            @Override
            public void accept(List<CourseInfo> resultList) throws Exception {
                refreshUI(resultList, false);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
                // On failure the list is shown as empty rather than left with stale groups.
                refreshUI(null, false);
            }
        });
    }

    /**
     * Asks for confirmation only when at least one group is checked; with nothing checked the
     * button does nothing, and Cancel just dismisses the dialog.
     */
    public void deleteSelected() {
        if (!listAdapter.getCheckedGroups().isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warmprompt)
                    .setMessage(R.string.out_delete_selected_download)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delete();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    @Override
    public int getActionBarTitle() {
        return R.string.out_download;
    }

    /**
     * When every group is checked, the selection is cleared; otherwise every index from 0 to
     * count-1 is added. For example, with 3 groups and {1} checked, the set becomes {0,1,2}, the
     * label offers cancel-all and delete is marked selected.
     */
    public void onClickCheckAll() {
        boolean setTxt;
        if (listAdapter.getGroupCount() == listAdapter.getCheckedGroups().size()) {
            listAdapter.getCheckedGroups().clear();
            setTxt = true;
        } else {
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                listAdapter.getCheckedGroups().add(i);
            }
            setTxt = false;
        }
        setCheckTextView(setTxt);
        setDeleteTextView(setTxt);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit item reads Cancel while in edit mode; pressEditBtn invalidates the menu so that
        // this runs again after each toggle.
        getMenuInflater().inflate(R.menu.out_download, menu);
        MenuItem item = menu.findItem(R.id.out_download_edit);
        item.setTitle(isEditMode ? android.R.string.cancel : R.string.out_edit);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item);
        // The edit toggle works only when the list has groups; otherwise the click falls through
        // to the superclass.
        if (item.getItemId() == R.id.out_download_edit) {
            if (listAdapter.getGroupCount() > 0) {
                pressEditBtn();
                NBSActionInstrumentation.onOptionsItemSelectedExit();
                return true;
            }
        }
        boolean handled = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return handled;
    }

    @Override
    public void onStop() {
        // Wraps the stop with the instrumentation hook. It also unregisters the adapter's events,
        // leaves edit mode so the screen reopens in normal mode, and calls setPaused(false) on the
        // download bean.
        NBSAppInstrumentation.activityStop(this);
        if (listAdapter != null) {
            listAdapter.unregisterEvents();
        }
        if (isEditMode)
            pressEditBtn();
        downloadBean.setPaused(false);
        super.onStop();
    }

    /**
     * Entering edit mode shows the action bar at the bottom and resets it to select-all with
     * delete unselected; leaving hides it. The adapter is then told the new mode and redrawn.
     */
    public void pressEditBtn() {
        if (!isEditMode) {
            editLayout.setVisibility(View.VISIBLE);
            setCheckTextView(true);
            setDeleteTextView(true);
        } else {
            editLayout.setVisibility(View.GONE);
        }
        isEditMode = !isEditMode;
        supportInvalidateOptionsMenu();
        listAdapter.setEditMode(isEditMode);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * true means the button offers select-all, and false means it offers cancel-all.
     */
    public void setCheckTextView(boolean isCheckAll) {
        if (isCheckAll) {
            checkTv.setText(android.R.string.selectAll);
        } else {
            checkTv.setText(R.string.out_cancel_all);
        }
    }

    /**
     * Uses the inverse of the flag: the delete button is selected when something is checked,
     * because callers pass true when nothing is.
     */
    public void setDeleteTextView(boolean isCheckAll) {
        deleteTv.setSelected(!isCheckAll);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is reported to the gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key code is recorded before default handling, which still decides the return value.
        NBSActionInstrumentation.onKeyDownAction(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // This and the following lifecycle overrides only bracket the superclass call with begin
        // and end instrumentation hooks.
        NBSAppInstrumentation.activityRestartBeginIns(this);
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSAppInstrumentation.activityStartBeginIns(this);
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
}
