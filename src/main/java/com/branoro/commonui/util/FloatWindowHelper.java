/*
 * Manages a floating window that parks app tasks. mark() builds one shared floating container on
 * first use, adds a 50dp view for each new action, and records the action-to-task-id pair in
 * FloatWindowProvider. Tapping a view brings its task to the front. remove() and clear() drop
 * records and broadcast a close request carrying the task id. Every lookup goes through the
 * provider's content URIs, so the recorded tasks are the provider's static map and not state kept
 * in this class. getCreateActivityClass() needs init() to have supplied the candidate class names
 * first.
 */
package com.branoro.commonui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.widget.floatwindow.FloatWindow;
import com.branoro.commonui.widget.floatwindow.PermissionListener;
import com.branoro.commonui.widget.floatwindow.ViewStateListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.display.ActivityTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务浮窗管理
 * 1,addTask         记录放入浮窗的任务
 * 2,removeTask      移除记录的任务
 * <p>
 * 1,clear          关闭任务浮窗的时候要去finish已经放到浮窗的任务
 * 2,clearTasks      清空所有记录的任务
 * 3,remove          把任务从浮窗中拿出来
 */
@NBSInstrumented
public class FloatWindowHelper {

    /**
     * Set only by init(); until then getCreateActivityClass() fails inside its try block and
     * returns null.
     */
    public static String[] CANDIDATES_MODULE_CLASS_NAMES;
    public static final String TAG = "FloatWindowHelper";

    /**
     * The provider keys records by action, so adding an action again replaces its earlier task id.
     */
    public static void addTask(String action, int taskId) {
        ContentValues values = new ContentValues();
        values.put(FloatWindowProvider.COL_TASKID, taskId);
        values.put(FloatWindowProvider.COL_IDENTIFIER, action);
        CommonApplication.getApp().getContentResolver().insert(FloatWindowProvider.getTASK_CONTENT_URI(), values);
    }

    /**
     * moveTaskToBack(true) moves the whole task even when this activity is not its root.
     */
    public static void back(Activity activity) {
        // 用户按back时使后台运行而非destroy界面
        activity.moveTaskToBack(true);
    }

    /**
     * 关闭浮窗：finish放到浮窗的任务并清理数据
     *
     * @param context
     */
    public static void clear(Context context) {
        // Each recorded task id gets its own broadcast, and only after all of them are sent are
        // the records wiped.
        for (Integer i : (Collection<Integer>) FloatWindowHelper.getTasks().values()) {
            // finish进行中的页面
            Intent intent = new Intent();
            // The broadcast action is the package name plus ".AppManager", with extras taskId and
            // action=1, the same message remove() sends.
            intent.setAction(context.getPackageName() + ".AppManager");
            intent.putExtra("taskId", i);
            intent.putExtra("action", 1);
            context.sendBroadcast(intent);
        }
        clearTasks();
    }

    /**
     * 清空所有记录的任务
     */
    public static void clearTasks() {
        // The provider treats the selection "clear" as a request to delete every record.
        CommonApplication.getApp().getContentResolver().delete(FloatWindowProvider.getTASK_CONTENT_URI(),
                "clear", null);
    }

    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel, e.g. 50dp at density 2.75
        // gives 137.5 + 0.5, which truncates to 138.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Collects the class names of currently tracked activities, then loads the first candidate not
     * among them. For example, with candidates A and B and A already running, B is returned. The
     * result is null when every candidate is running or on any exception, including an unknown
     * class name.
     */
    public static Class getCreateActivityClass() {
        try {
            List<String> list = new ArrayList<>();
            Cursor cursor = ActivityTracker.getContext().getContentResolver().query(FloatWindowProvider.getACTIVITY_CONTENT_URI(), null,
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
                }
                cursor.close();
            }

            for (String clazzName : CANDIDATES_MODULE_CLASS_NAMES) {
                if (!list.contains(clazzName)) {
                    return Class.forName(clazzName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a fresh identifier-to-task-id map from a provider query on each call; the raw Map
     * type forces callers to cast values to Integer.
     */
    public static Map getTasks() {
        Cursor cursor = CommonApplication.getApp().getContentResolver().query(FloatWindowProvider.getTASK_CONTENT_URI(), null, null, null,
                null);
        Map<String, Integer> map = new HashMap<>(10);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                map.put(cursor.getString(cursor.getColumnIndex(FloatWindowProvider.COL_IDENTIFIER)),
                        cursor.getInt(cursor.getColumnIndex(FloatWindowProvider.COL_TASKID)));
            }
            cursor.close();
        }
        return map;
    }

    public static void init(String[] moduleClass) {
        CANDIDATES_MODULE_CLASS_NAMES = moduleClass;
    }

    /**
     * Runs a full provider query each time rather than using a cached map.
     */
    public static boolean isMark(String action) {
        return getTasks().containsKey(action);
    }

    public static boolean isMark(int taskId) {
        return getTasks().containsValue(taskId);
    }


    @SuppressLint("MissingPermission")
    public static void mark(Activity activity, View view, String action) {
        // 添加浮窗
        if (FloatWindow.get() == null) {
            LinearLayout container = new LinearLayout(activity);
            container.setOrientation(LinearLayout.VERTICAL);

            FloatWindow.with(activity.getApplicationContext())
                    .setView(container) // view（你需要显示出来的自定义view）
                    .setX(0, 0.8f) // 默认x坐标
                    .setY(1, 0.3f) // 默认y坐标
                    .setMoveType(3, 0, 0) // 设置相应的move_type
                    .setMoveStyle(500, new BounceInterpolator()) // 设置move动画
                    .setViewStateListener(mViewStateListener) // 监听状态的改变
                    .setPermissionListener(mPermissionListener) // 注册权限申请回调
                    .setDesktopShow(false) // 切出应用时不显示
                    .build();
        }

        // The task id is stored as the view's tag so remove() can later find this view with
        // findViewWithTag.
        int taskId = activity.getTaskId();

        // If the action is already recorded, the whole block is skipped: the view is not added and
        // the window is not shown again.
        if (!FloatWindowHelper.isMark(action)) {
            // 判断有没有添加过 防止重复添加形成多个浮窗
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FloatWindowHelper.dp2px(activity, 50),
                    FloatWindowHelper.dp2px(activity, 50));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            view.setLayoutParams(layoutParams);
            view.setTag(taskId);
            // 单击恢复到任务队列中
            view.setOnClickListener(v -> {
                NBSActionInstrumentation.onClickEventEnter(v);
                ActivityManager am = (ActivityManager) v.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                // Reads the task id from the clicked view's tag rather than from a captured
                // variable.
                am.moveTaskToFront(((Integer) v.getTag()), ActivityManager.MOVE_TASK_NO_USER_ACTION);
                NBSActionInstrumentation.onClickEventExit();
            });
            // 拖动
            view.setOnTouchListener(FloatWindow.get().getDragTouchListener());
            // 加入容器
            ((LinearLayout) FloatWindow.get().getView()).addView(view);
            // The record is written only after the view is in the container, so the next isMark()
            // call for this action returns true.
            FloatWindowHelper.addTask(action, activity.getTaskId());
            FloatWindow.get().show();
        }
    }

    /**
     * 把Activity拉出来了 要把这个浮窗remove掉
     *
     * @param context
     */
    public static void remove(Context context, int taskId) {
        // The record is dropped even when no floating window exists, but then no view is removed
        // and no broadcast is sent.
        FloatWindowHelper.removeTask(taskId);
        if (FloatWindow.get() != null) {
            LinearLayout container = (LinearLayout) FloatWindow.get().getView();

            // findViewWithTag compares with equals, so the boxed taskId matches the Integer tag
            // set in mark().
            if (FloatWindow.get().getView().findViewWithTag(taskId) != null) {
                container.removeView(FloatWindow.get().getView().findViewWithTag(taskId));
            }
            // Hides the window only once no records remain, so other parked tasks keep it visible.
            if (FloatWindowHelper.getTasks().isEmpty()) {
                // 集合空了就没必要留着浮窗了
                FloatWindow.get().hide();
            }
            // 通知对应任务
            Intent intent = new Intent();
            intent.setAction(context.getPackageName() + ".AppManager");
            intent.putExtra("taskId", taskId);
            intent.putExtra("action", 1);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Passes the column name as the selection; the provider treats it as "match this column" and
     * each argument as a value to delete.
     */
    public static void removeTask(String action) {
        CommonApplication.getApp().getContentResolver().delete(FloatWindowProvider.getTASK_CONTENT_URI(),
                FloatWindowProvider.COL_IDENTIFIER, new String[]{action});
    }

    public static void removeTask(int taskId) {
        CommonApplication.getApp().getContentResolver().delete(FloatWindowProvider.getTASK_CONTENT_URI(),
                FloatWindowProvider.COL_TASKID, new String[]{taskId + ""});
    }

    public static void toMark(Context context, String action) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The action must be recorded; otherwise get() returns null and unboxing it throws
        // NullPointerException.
        am.moveTaskToFront((Integer) FloatWindowHelper.getTasks().get(action), ActivityManager.MOVE_TASK_NO_USER_ACTION);
    }

    /**
     * The window-state and permission callbacks only log each event under TAG and change nothing.
     */
    public static ViewStateListener mViewStateListener = new ViewStateListener() {

        @Override
        public void onBackToDesktop() {
            Log.d(TAG, "onBackToDesktop");
        }

        @Override
        public void onDismiss() {
            Log.d(TAG, "onDismiss");
        }

        @Override
        public void onHide() {
            Log.d(TAG, "onHide");
        }

        @Override
        public void onMoveAnimEnd() {
            Log.d(TAG, "onMoveAnimEnd");
        }

        @Override
        public void onMoveAnimStart() {
            Log.d(TAG, "onMoveAnimStart");
        }

        @Override
        public void onPositionUpdate(int x, int y) {
            Log.d(TAG, "onPositionUpdate: x=" + x + " y=" + y);
        }

        @Override
        public void onShow() {
            Log.d(TAG, "onShow");
        }

    };

    public static PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onFail() {
            Log.d(TAG, "onFail");
        }

        @Override
        public void onSuccess() {
            Log.d(TAG, "onSuccess");
        }
    };
}
