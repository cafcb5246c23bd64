/*
 * Feeds an ExpandableListView whose groups are CourseInfo courses and whose children are their
 * CourseEntityInfo files, and keeps each file row's download state current. getChildView binds a
 * row from the JSON in the item's extra field. It caches the row view by file ID in childViews and
 * stores an expanded flag in expandStates. Download events from EventBus arrive on the main
 * thread, copy the new state into the adapter's own item, and redraw the cached row through
 * updateItemView. That method also wires the pause, resume and open clicks to DownloadBean and
 * PlayListener. notifyDataSetChanged empties both caches, so rows update again only once rebound,
 * and unregisterEvents undoes the constructor's registration.
 */
package com.branoro.course.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarezo.log.MLog;
import com.drarezo.util.FileUtils;
import com.branoro.course.R;
import com.branoro.course.bean.DownloadBean;
import com.branoro.course.database.CourseEntityDao;
import com.branoro.course.model.CourseEntityInfo;
import com.branoro.course.model.CourseInfo;
import com.branoro.course.model.DownloadStateType;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.course.download.event.DownloadEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    public Context context;
    public List<CourseInfo> courseInfos;
    /**
     * Maps a file ID to the row view last bound for it; updateItemView can only redraw rows found
     * here, and notifyDataSetChanged empties it.
     */
    public ConcurrentHashMap<String, View> childViews;
    /**
     * Holds two kinds of key: a group's course ID with its position appended, written by
     * getGroupView, and a child's file ID, written by getChildView; a missing or false value makes
     * updateItemView skip that row.
     */
    public ConcurrentHashMap<String, Boolean> expandStates;
    public CheckListener checkListener;
    public PlayListener playListener;
    /**
     * Positions, not IDs, of groups ticked in edit mode; they refer to indexes in courseInfos and
     * are dropped as groups are drawn outside edit mode.
     */
    public Set<Integer> checkedGroups;
    public Set<Integer> selectedGroups;
    public Gson gson;
    public DownloadBean downloadBean;
    /**
     * Localized formats read once here: downloadingSizeFormat takes the downloaded and total
     * sizes, sizeFormat takes the total alone, and totalCountFormat takes the child count.
     */
    public String sizeFormat;
    public String downloadingSizeFormat;
    public String totalCountFormat;
    /**
     * Read by getGroupView on each bind, so a change shows only after the list redraws its groups.
     */
    public boolean editMode;

    public ExpandableListAdapter(Context context) {
        this.context = context;
        courseInfos = new ArrayList<>();
        childViews = new ConcurrentHashMap<>();
        expandStates = new ConcurrentHashMap<>();
        checkedGroups = new HashSet<>();
        selectedGroups = new HashSet<>();
        downloadBean = DownloadBean.getInstance(context);
        gson = new Gson();
        downloadingSizeFormat = context.getString(R.string.out_size_down);
        sizeFormat = context.getString(R.string.out_size);
        totalCountFormat = context.getString(R.string.out_total_course);

        // Registration comes last, after every field the event handlers use is set; EventBus keeps
        // delivering to this adapter until unregisterEvents is called.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getGroupCount() {
        return courseInfos != null ? courseInfos.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (courseInfos == null) {
            return 0;
        }
        // A null list gives no children, and a null group or an empty or null child list also
        // counts as zero.
        CourseInfo group = courseInfos.get(groupPosition);
        if (group != null) {
            List<CourseEntityInfo> childInfos = group.getList();
            if (childInfos != null && !childInfos.isEmpty()) {
                return childInfos.size();
            }
        }
        return 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Group and child IDs are only positions, so they do not stay stable across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflated without a parent; the holder in the tag keeps the looked-up views for reuse
        // when the header is recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_out_lesson_header, null);
            convertView.setTag(new GroupViewHolder(convertView));
        }
        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
        try {
            // Read before the edit-mode branch, because leaving edit mode removes the entry.
            boolean checked = checkedGroups.contains(groupPosition);
            if (editMode) {
                // The listener is attached before setChecked, so when a recycled checkbox changes
                // state here the listener runs for this group and also notifies checkListener.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checkedGroups.add(groupPosition);
                        } else {
                            checkedGroups.remove(groupPosition);
                        }
                        if (checkListener != null) {
                            checkListener.onClick(isChecked, groupPosition);
                        }
                    }
                });
                holder.checkBox.setChecked(checked);
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                // Outside edit mode a ticked group is unticked as it is drawn, so leaving edit
                // mode empties checkedGroups for each group that is redrawn.
                if (checked) {
                    checkedGroups.remove(groupPosition);
                }
                holder.checkBox.setChecked(false);
                holder.checkBox.setVisibility(View.GONE);
            }
            // The click only logs; the checked state is tracked by the change listener.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    MLog.d("CheckBox click");
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            CourseInfo group = getGroup(groupPosition);
            if (group != null) {
                // The key is the course ID with the position appended, for example ID "c7" at
                // position 2 gives "c72"; getChildView copies this flag to each child of the
                // group.
                expandStates.put(group.getCourseID() + groupPosition, isExpanded);
                holder.headerView.setText(group.getName());
                holder.countView.setTextColor(Color.DKGRAY);
                // When the format contains the character checked here, it is used as it stands;
                // otherwise an English noun is appended, singular unless the count exceeds 1: 0 or
                // 1 give " Courseware", 3 give " Coursewares".
                if (totalCountFormat.contains("个")) {
                    holder.countView.setText(String.format(totalCountFormat, getChildrenCount(groupPosition)));
                } else {
                    holder.countView.setText(String.format(totalCountFormat, getChildrenCount(groupPosition)) + (getChildrenCount(groupPosition) > 1 ? " Coursewares" : " Courseware"));
                }
            }
            // The arrow follows isExpanded on every bind, whether the header is new or recycled.
            ImageView iv = (ImageView) convertView.findViewById(R.id.expandTag);
            if (isExpanded) {
                iv.setImageResource(R.drawable.out_arrow_down);
            } else {
                iv.setImageResource(R.drawable.out_arrow_right);
            }
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
        return convertView;
    }

    @Override
    public CourseInfo getGroup(int groupPosition) {
        // Returns null for an empty list, but a position outside a non-empty list still throws.
        return courseInfos == null || courseInfos.isEmpty() ? null : courseInfos.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public CourseEntityInfo getChild(int groupPosition, int childPosition) {
        if (courseInfos == null) {
            return null;
        }
        CourseInfo group = courseInfos.get(groupPosition);
        if (group != null) {
            List<CourseEntityInfo> childInfos = group.getList();
            if (childInfos != null && !childInfos.isEmpty()) {
                // childPosition is not range-checked, so an index past the list throws.
                return childInfos.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child's index within its group, so children of different groups share IDs.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_out_lesson_item, null);
            convertView.setTag(new ChildViewHolder(convertView));
        }
        final ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
        try {
            CourseInfo courseInfo = getGroup(groupPosition);
            final CourseEntityInfo item = getChild(groupPosition, childPosition);
            // The separator line shows only above the first child of a group.
            holder.topLine.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
            if (item != null) {
                if (courseInfo != null) {
                    // The child inherits its group's expanded flag under its file ID;
                    // updateItemView refreshes a row only when this flag is true. A child bound
                    // before its group view is on screen, so its group counts as expanded.
                    Boolean groupExpanded = expandStates.get(courseInfo.getCourseID() + groupPosition);
                    expandStates.put(item.getFileID(), groupExpanded != null ? groupExpanded : Boolean.TRUE);
                }
                // Registers this view as the live row for the file, so later download events for
                // the same ID redraw it.
                childViews.put(item.getFileID(), convertView);
                if (!TextUtils.isEmpty(item.getExtra())) {
                    // Each value is read as a string for the parse calls below; a missing key or
                    // non-numeric value throws and is caught and logged at the end of the method.
                    Map<String, String> extra = gson.fromJson(item.getExtra(), HashMap.class);
                    long totalLen = Long.parseLong(extra.get("size"));
                    long progress = Long.parseLong(extra.get("down_length"));
                    String createTime = extra.get("date");
                    DownloadStateType type = DownloadStateType.getType(Integer.parseInt(extra.get("state")));
                    // The row is drawn through the same path that download events use, so a
                    // freshly bound row and an event-updated row look alike; the drawing happens
                    // only when the row's expanded flag is set.
                    updateItemView(item, item.getFileID(), totalLen, progress, createTime,
                            type, item.isVideoType());
                } else {
                    // With no download record yet, the play icon gets no click action and the row
                    // shows the ready-to-download text.
                    ImageView playView = (ImageView) convertView.findViewById(R.id.play);
                    playView.setImageResource(R.drawable.out_ic_pause);
                    playView.setOnClickListener(null);
                    holder.progressView.setText(R.string.out_ready_download);
                    holder.progressView.setVisibility(View.VISIBLE);
                }
                holder.titleView.setText(item.getFilename());
            }
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
        return convertView;
    }

    /**
     * Returns the live set, not a copy, so callers see later ticks and hold group positions that
     * no longer match once courseInfos changes.
     */
    public Set<Integer> getCheckedGroups() {
        return checkedGroups;
    }

    public Set<Integer> getSelectedGroups() {
        return selectedGroups;
    }

    /**
     * Counterpart to the constructor's register call; after it, download events no longer reach
     * this adapter.
     */
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * Keeps the caller's list by reference and does not redraw; notifyDataSetChanged has to
     * follow.
     */
    public void setCourseInfos(List<CourseInfo> list) {
        this.courseInfos = list;
    }

    /**
     * Takes effect as group views are next bound, so a redraw is needed to show or hide the
     * checkboxes.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * The row and flag caches are cleared before the redraw because positions and recycled views
     * may now belong to other files; rows update again only when getChildView rebinds them.
     */
    @Override
    public void notifyDataSetChanged() {
        if (childViews != null) {
            childViews.clear();
        }
        if (expandStates != null) {
            expandStates.clear();
        }
        super.notifyDataSetChanged();
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * Each of the three download events is delivered on the main thread, because the handlers
     * touch views, and all three share one binding path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEvent.Pause event) {
        bindDownloadState(event.getEntityInfo());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEvent.Progress event) {
        bindDownloadState(event.getEntityInfo());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEvent.Done event) {
        bindDownloadState(event.getEntityInfo());
    }

    /**
     * Copies the event's state into the adapter's own item first, then parses the same extra keys
     * that getChildView reads and redraws the row for the item's file ID.
     */
    private void bindDownloadState(CourseEntityInfo item) {
        if (item != null) {
            keepState(item);
            Map<String, String> extra = gson.fromJson(item.getExtra(), HashMap.class);
            long totalLen = Long.parseLong(extra.get("size"));
            long progress = Long.parseLong(extra.get("down_length"));
            String createTime = extra.get("date");
            DownloadStateType type = DownloadStateType.getType(Integer.parseInt(extra.get("state")));
            updateItemView(item, item.getFileID(), totalLen, progress, createTime,
                    type, item.isVideoType());
        }
    }

    /**
     * A row is bound again (a layout, a scroll) from the adapter's own copy of its item, not from the
     * copy an event carries: that copy takes the event's state, or the row falls back to the state the
     * list was loaded with.
     */
    private void keepState(CourseEntityInfo item) {
        // Matches by file ID across every group, and every matching item takes the new extra;
        // courseInfos is read directly, so it must not be null when an event arrives.
        for (CourseInfo course : courseInfos) {
            if (course != null && course.getList() != null) {
                for (CourseEntityInfo own : course.getList()) {
                    if (own != null && TextUtils.equals(own.getFileID(), item.getFileID())) {
                        own.setExtra(item.getExtra());
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless key maps to a cached row whose expanded flag is true; the whole body is
     * in one try, so any view or format failure is only logged.
     */
    public void updateItemView(final CourseEntityInfo history, final String key, long totalLen, long progress, String createTime,
                               DownloadStateType type, boolean isVideo) {
        try {
            if (childViews != null) {
                final View itemView = childViews.get(key);
                if (itemView != null) {
                    Boolean expandState = expandStates.get(key);
                    if (expandState != null && expandState) {
                        TextView progressView = (TextView) itemView.findViewById(R.id.progress);
                        TextView dateView = (TextView) itemView.findViewById(R.id.date);
                        // The date view is hidden on every redraw, although its text is still set
                        // at the end.
                        dateView.setVisibility(View.INVISIBLE);
                        final ImageView playView = (ImageView) itemView.findViewById(R.id.play);
                        String progressText = null;
                        // The row listener is cleared before the state is bound and set again only
                        // for DONE; the lambdas query the item again by key at click time rather
                        // than using history.
                        if (itemView.hasOnClickListeners()) {
                            itemView.setOnClickListener(null);
                        }
                        // For PAUSE, START and DOWNLOADING, the progress and total bytes become
                        // readable sizes that fill downloadingSizeFormat in that order; DONE shows
                        // only the total through sizeFormat; any other state leaves progressText
                        // null, which clears the text.
                        switch (type) {
                            case PAUSE:
                                progressText = String.format(downloadingSizeFormat, FileUtils.byte2FitMemorySize(progress), FileUtils.byte2FitMemorySize(totalLen));
                                playView.setImageResource(R.drawable.out_ic_download);
                                playView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSActionInstrumentation.onClickEventEnter(v);
                                        // The icon switches to the pause image at once, the resume
                                        // call gets a fresh record from CourseEntityDao, and later
                                        // download events redraw the row.
                                        playView.setImageResource(R.drawable.out_ic_pause);
                                        try {
                                            downloadBean.resumeDownload(CourseEntityDao.getInstance(context).queryByFileId(key));
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        NBSActionInstrumentation.onClickEventExit();
                                    }
                                });
                                break;
                            case DONE:
                                // A finished file shows the play icon for video and the open-file
                                // icon otherwise; the row and the icon both pass the stored record
                                // to playListener, and nothing happens if no listener is set.
                                progressText = String.format(sizeFormat, FileUtils.byte2FitMemorySize(totalLen));
                                if (isVideo) {
                                    playView.setImageResource(R.drawable.out_ic_play);
                                } else {
                                    playView.setImageResource(R.drawable.out_ic_open_file);
                                }
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSActionInstrumentation.onClickEventEnter(v);
                                        try {
                                            if (playListener != null) {
                                                playListener.onClick(CourseEntityDao.getInstance(context).queryByFileId(key));
                                            }
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        NBSActionInstrumentation.onClickEventExit();
                                    }
                                });
                                playView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSActionInstrumentation.onClickEventEnter(v);
                                        try {
                                            if (playListener != null) {
                                                playListener.onClick(CourseEntityDao.getInstance(context).queryByFileId(key));
                                            }
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        NBSActionInstrumentation.onClickEventExit();
                                    }
                                });
                                break;
                            case START:
                            case DOWNLOADING:
                                // While a download runs the icon shows pause; tapping it switches
                                // to the download icon and pauses through DownloadBean.
                                final String downloadingProgressText = String.format(downloadingSizeFormat, FileUtils.byte2FitMemorySize(progress), FileUtils.byte2FitMemorySize(totalLen));
                                progressText = downloadingProgressText;
                                playView.setImageResource(R.drawable.out_ic_pause);
                                playView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSActionInstrumentation.onClickEventEnter(v);
                                        try {
                                            playView.setImageResource(R.drawable.out_ic_download);
                                            downloadBean.pauseDownload(CourseEntityDao.getInstance(context).queryByFileId(key));
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        NBSActionInstrumentation.onClickEventExit();
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                        progressView.setText(progressText);
                        dateView.setText(createTime);
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
    }

    /**
     * Looks up the child row's views once, when the row is inflated; updateItemView finds its
     * views by ID on the cached row rather than through this holder.
     */
    public static class ChildViewHolder {
        public View topLine;
        public TextView titleView;
        public TextView progressView;
        public TextView dateView;
        public LinearLayout titleLayout;
        public ImageView playButton;
        public RelativeLayout itemLayout;

        public ChildViewHolder(View view) {
            topLine = view.findViewById(R.id.top_line);
            titleView = (TextView) view.findViewById(R.id.title);
            progressView = (TextView) view.findViewById(R.id.progress);
            dateView = (TextView) view.findViewById(R.id.date);
            titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
            playButton = (ImageView) view.findViewById(R.id.play);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
        }
    }

    /**
     * Looks up the group header's views once per inflated header.
     */
    public static class GroupViewHolder {
        public TextView headerView;
        public TextView countView;
        public CheckBox checkBox;
        public LinearLayout headerLayout;
        public ImageView expandTag;

        public GroupViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            headerView = (TextView) view.findViewById(R.id.header);
            countView = (TextView) view.findViewById(R.id.count);
            headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
            expandTag = (ImageView) view.findViewById(R.id.expandTag);
        }
    }

    /**
     * Called from the group checkbox's change listener after checkedGroups is updated, with the
     * new checked state and the group position.
     */
    public interface CheckListener {
        void onClick(boolean check, int groupPosition);
    }

    /**
     * Receives the finished file's record, read again from CourseEntityDao by file ID, when its
     * row or play icon is clicked.
     */
    public interface PlayListener {
        void onClick(CourseEntityInfo courseEntityInfo);
    }
}
