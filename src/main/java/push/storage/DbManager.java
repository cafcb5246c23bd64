/*
 * Queues SQLite insert, delete and query tasks per database file and runs them on a single
 * background thread. submitTask binds each task to a cached DbHelper and adds it to a pending
 * list, then schedules a TaskScheduler job that drains the list. A single pending task runs alone,
 * while several are grouped by database name into BatchTasks. Each task runs under a file lock
 * beside its database, inside one transaction, and closes its helper afterward. helperFactory must
 * be set before tasks are submitted, and onFinish lets a finished task requeue its parent.
 */
package push.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.xiaomi.push.gl;

import sdk.push.common.util.log.Logger;
import sdk.push.storage.config.ConfigManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 这个类用来管理数据库(DB)的操作,insert/delete/query等操作;
 * <p/>
 * 用法:创建task,继承 DbTask,调用submitTask提交
 *
 */
public class DbManager {
    /**
     * Helpers keyed by database name; submitTask and runTaskNow create and store them inside
     * synchronized(helperCache), so tasks on one name share one helper.
     */
    public final HashMap<String, DbHelper> helperCache = new HashMap<String, DbHelper>();
    public Context context;

    /**
     * One core and one maximum thread, so queued tasks and batches run one at a time in submission
     * order; the unbounded queue never rejects work while the executor is running.
     */
    public ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
            15L, TimeUnit.SECONDS, new LinkedBlockingQueue());

    /**
     * Must be assigned before submitTask, runTaskNow or flushBatch, which throw
     * IllegalStateException while it is null.
     */
    public DbHelperFactory helperFactory;

    /**
     * Tasks waiting for the scheduled flush; guarded by its own monitor both when added and when
     * drained.
     */
    public final ArrayList<DbTask> pendingTasks = new ArrayList<DbTask>();

    public DbManager(Context context) {
        this.context = context;
    }

    public volatile static DbManager instance;

    /**
     * Double-checked lazy singleton on the volatile instance; only the first caller's Context is
     * kept, and later arguments are ignored.
     */
    public static DbManager getInstance(Context c) {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager(c);
                }
            }
        }

        return instance;
    }

    /**
     * Looks up or creates the helper for a name for flushBatch and getDbPath; an uncached name
     * with helperFactory unset fails with NullPointerException.
     */
    private DbHelper getHelper(String filePath) {
        DbHelper result = helperCache.get(filePath);
        if (result == null) {
            synchronized (helperCache) {
                if (result == null) {
                    result = helperFactory.create(context, filePath);
                    helperCache.put(filePath, result);
                }
            }
        }
        return result;
    }

    public String getDbPath(String filePath) {
        return getHelper(filePath).getPath();
    }

    /**
     * Returns quietly for a null task or a shut-down executor, but the helper is created and
     * cached before the shutdown check. The task is bound before being queued, so flushBatch finds
     * it valid.
     */
    public void submitTask(DbTask task) {
        if (task == null) {
            return;
        }

        if (helperFactory == null) {
            throw new IllegalStateException("should exec init method first!");
        }

        String fileName = task.getDbName();

        DbHelper helper;
        synchronized (helperCache) {
            helper = helperCache.get(fileName);
            if (helper == null) {
                helper = helperFactory.create(context, fileName);
                helperCache.put(fileName, helper);
            }
        }

        if (executor.isShutdown()) {
            return;
        }

        task.bind(helper, context);

        synchronized (pendingTasks) {
            pendingTasks.add(task);
            // Scheduled while holding the pendingTasks lock, so the added task is in the list
            // before any flush job can drain it; every submission schedules another job under the
            // same id.
            scheduleFlush();
        }
    }

    public void runAsync(Runnable task) {
        if (!executor.isShutdown()) {
            executor.execute(task);
        }
    }

    /**
     * 计划一个刷新任务
     */
    private void scheduleFlush() {
        // The delay passed to schedule comes from the StatDataProcessFrequency config entry and
        // defaults to 5 when unset.
        TaskScheduler.getInstance(this.context).schedule(new TaskScheduler.Job() {
            @Override
            public void run() {
                // Drains inside the pendingTasks lock so no submission is lost between reading and
                // clearing the list. Example: three queued tasks on two databases go to flushBatch
                // and become two BatchTasks; one queued task goes to runTaskNow.
                synchronized (pendingTasks) {
                    if (pendingTasks.size() > 0) {
                        if (pendingTasks.size() > 1) {
                            // 有多个的话,批量处理
                            flushBatch(pendingTasks);
                        } else {
                            // 只有一个啊,就执行一下
                            runTaskNow(pendingTasks.get(0));
                        }

                        // Both paths have already copied or handed off the tasks, so clearing
                        // drops nothing that was queued.
                        pendingTasks.clear();
                        System.gc();
                    }
                }
            }

            @Override
            public String getJobId() {
                return "100957";
            }
        }, ConfigManager.getInstance(context).getInt(gl.StatDataProcessFrequency.a(), 5));
    }

    /**
     * Runs several tasks for one database in one call, so they share one lock, one open database
     * and one transaction; if any child throws, the whole transaction rolls back and the remaining
     * children are skipped.
     */
    public static class BatchTask extends DbTask {
        public ArrayList<DbTask> tasks;

        public BatchTask(String dbName, ArrayList<DbTask> tasks) {
            super(dbName);
            // Copied because the caller clears pendingTasks after flushBatch returns.
            this.tasks = new ArrayList<DbTask>();
            this.tasks.addAll(tasks);
        }

        @Override
        public void execute(Context context, SQLiteDatabase writableDb) {
            for (DbTask task : this.tasks) {
                if (task != null) {
                    task.execute(context, writableDb);
                }
            }
        }

        /**
         * Finishes the batch first, then each child, so every child's parent requeue and
         * onComplete still fire even though the children's own run methods are never called.
         */
        @Override
        public final void onFinish(Context context) {
            super.onFinish(context);
            for (DbTask task : this.tasks) {
                if (task != null) {
                    task.onFinish(context);
                }
            }
        }
    }

    /**
     * Groups tasks by database name, rebinding any not yet bound, and submits one BatchTask per
     * name. Example: tasks for a, b, a yield a batch of two for a and a batch of one for b.
     * Nothing runs if the executor is shut down.
     */
    public void flushBatch(ArrayList<DbTask> pendingTasks) {
        if (helperFactory == null) {
            throw new IllegalStateException("should exec setDbHelperFactory method first!");
        }

        HashMap<String, ArrayList<DbTask>> tMap = new HashMap<String, ArrayList<DbTask>>();
        if (!executor.isShutdown()) {

            // 1.分类
            for (DbTask task : pendingTasks) {
                if (task.isInvalid()) {
                    DbHelper helper = getHelper(task.getDbName());
                    task.bind(helper, context);
                }

                ArrayList<DbTask> tms = tMap.get(task.getDbName());
                if (tms == null) {
                    tms = new ArrayList<DbTask>();
                    tMap.put(task.getDbName(), tms);
                }

                tms.add(task);
            }

            Set<String> keys = tMap.keySet();
            for (String key : keys) {
                ArrayList<DbTask> tms = tMap.get(key);
                if (tms != null && tms.size() > 0) {
                    DbTask task = new BatchTask(key, tms);
                    // The batch reuses the first child's helper; children in a group share one
                    // name and so normally the same cached helper.
                    task.bind(tms.get(0).dbHelper, context);
                    executor.execute(task);
                }
            }
        }
    }

    /**
     * Binds one task and runs it on the executor without waiting for the scheduled flush; the same
     * null, factory and shutdown rules as submitTask apply.
     */
    public void runTaskNow(DbTask task) {
        if (task == null) {
            return;
        }

        if (helperFactory == null) {
            throw new IllegalStateException("should exec init method first!");
        }

        String fileName = task.getDbName();

        DbHelper helper;
        synchronized (helperCache) {
            helper = helperCache.get(fileName);
            if (helper == null) {
                helper = helperFactory.create(context, fileName);
                helperCache.put(fileName, helper);
            }
        }

        if (executor.isShutdown()) {
            return;
        }

        task.bind(helper, context);

        runAsync(task);
    }

    /**
     * Base unit of database work: bind attaches a helper, its path and a weakly held Context, run
     * takes the lock and transaction, and subclasses supply execute. A task with no bound context,
     * a collected context or an empty name does nothing, and then onFinish is not called.
     */
    @NBSInstrumented
    public static abstract class DbTask implements Runnable {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        public String filePath;
        public DbHelper dbHelper = null;
        public String dbPath;
        public Random random = new Random();
        public WeakReference<Context> contextRef;

        public int retryCount = 0;
        public DbTask parent;

        public DbTask(String dbName) {
            this.filePath = dbName;
        }

        /**
         * Must be called before run; isInvalid reports false only after it.
         */
        public void bind(DbHelper helper, Context context) {
            this.dbHelper = helper;
            this.dbPath = helper.getPath();
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        public final void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            if (this.contextRef == null) {
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }

            Context context = this.contextRef.get();
            if (context != null && context.getFilesDir() != null && this.dbHelper != null && !TextUtils.isEmpty(this.filePath)) {
                final Context _context = context;
                final File file = new File(this.filePath);
                // The lock file sits in the database's directory and is named by a hash of its
                // absolute path, so tasks on the same database path serialize on one lock file
                // while other files proceed.
                LockedTask.runWithLock(context, new File(file.getParentFile(), HashUtils.hash(file.getAbsolutePath())), new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        SQLiteDatabase writableDb = null;
                        try {
                            writableDb = getWritableDb();
                            if (writableDb != null && writableDb.isOpen()) {
                                // Without setTransactionSuccessful, endTransaction in finally
                                // rolls back, so an exception in execute discards all its writes.
                                writableDb.beginTransaction();
                                execute(_context, writableDb);
                                writableDb.setTransactionSuccessful();
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        } finally {
                            try {
                                if (writableDb != null) {
                                    writableDb.endTransaction();
                                }
                                if (dbHelper != null) {
                                    // The helper is closed after every task, so the next task
                                    // reopens the database through getWritableDb.
                                    dbHelper.close();
                                }
                            } catch (Exception e2) {
                                Logger.logException(e2);
                            }
                            // Runs in finally, so parent requeue and onComplete happen even when
                            // execute failed; they do not run if taking the file lock threw
                            // IOException.
                            onFinish(_context);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }
                });
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }

        public boolean isInvalid() {
            return dbHelper == null || TextUtils.isEmpty(dbPath) || contextRef == null;
        }

        public void setParent(DbTask parentTask) {
            this.parent = parentTask;
        }

        /**
         * Default reaction to a child's result: resubmit this task through submitTask and ignore
         * result; subclasses can override to use it.
         */
        public void requeue(Context context, Object result) {
            // 默认是重新执行当前的task
            DbManager.getInstance(context).submitTask(this);
        }

        public abstract void execute(Context context, SQLiteDatabase writableDb);

        public String getDbName() {
            return filePath;
        }

        public SQLiteDatabase getWritableDb() {
            return dbHelper.getWritableDatabase();
        }

        public void onComplete(Context context) {
            // do nothing
        }

        /**
         * Passes getResult, null unless overridden, to the parent before calling onComplete.
         */
        public void onFinish(Context context) {
            if (this.parent != null) {
                this.parent.requeue(context, getResult());
            }
            onComplete(context);
        }

        public Object getResult() {
            return null;
        }
    }

    /**
     * Queries through the readable database, gathers the rows produced by readRow, then passes the
     * list to onResults on the executor thread.
     */
    @NBSInstrumented
    public static abstract class QueryTask<T> extends DbTask {
        public List<T> results = new ArrayList<T>();
        public List<String> columns;
        public String selection;
        public String[] selectionArgs;
        public String groupBy;
        public String having;
        public String orderBy;
        public int limit;

        public QueryTask(String dbName, List<String> columns, String selection,
                            String[] selectionArgs, String groupBy, String having, String order, int limit) {
            super(dbName);
            this.columns = columns;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.groupBy = groupBy;
            this.having = having;
            this.orderBy = order;
            this.limit = limit;
        }

        public abstract void onResults(Context context, List<T> results);

        public abstract T readRow(Context context, Cursor cursor);

        @Override
        public void execute(Context context, SQLiteDatabase writableDb) {
            // Cleared so a requeued task does not keep rows from its previous run.
            results.clear();

            // A null or empty columns list leaves cols null, which selects every column.
            String[] cols = null;
            if (this.columns != null && this.columns.size() > 0) {
                cols = new String[this.columns.size()];
                this.columns.toArray(cols);
            }

            // A zero or negative limit adds no LIMIT clause; 20 becomes the string "20".
            String limitStr = null;
            if (this.limit > 0) {
                limitStr = String.valueOf(this.limit);
            }

            Cursor cursor;
            if (!(writableDb instanceof SQLiteDatabase)) {
                cursor = writableDb.query(dbPath, cols, selection, selectionArgs, groupBy, having, orderBy, limitStr);
            } else {
                cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) writableDb, dbPath, cols, selection, selectionArgs, groupBy, having, orderBy, limitStr);
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        T t = readRow(context, cursor);
                        // Rows for which readRow returns null are skipped, so results can be
                        // shorter than the cursor.
                        if (t != null) {
                            results.add(t);
                        }
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            // Also called when the cursor is null or empty, then with an empty list.
            onResults(context, results);
        }

        /**
         * Makes run open a readable database, still inside the transaction that run begins.
         */
        @Override
        public SQLiteDatabase getWritableDb() {
            return dbHelper.getReadableDatabase();
        }
    }

    /**
     * Deletes rows matching whereClause and whereArgs; a null whereClause deletes every row.
     */
    @NBSInstrumented
    public static class DeleteTask extends DbTask {

        public String whereClause;
        public String[] whereArgs;

        public DeleteTask(String dbName, String whereClause, String[] whereArgs) {
            super(dbName);

            this.whereClause = whereClause;
            this.whereArgs = whereArgs;
        }

        @Override
        public void execute(Context context, SQLiteDatabase writableDb) {
            if (!(writableDb instanceof SQLiteDatabase)) {
                writableDb.delete(dbPath, whereClause, whereArgs);
            } else {
                NBSSQLiteInstrumentation.delete((SQLiteDatabase) writableDb, dbPath, whereClause, whereArgs);
            }
        }
    }

    /**
     * Inserts values as one row with no null-column hack, so values need at least one column for a
     * row to be written.
     */
    @NBSInstrumented
    public static class InsertTask extends DbTask {

        public ContentValues values;

        public InsertTask(String dbName, ContentValues values) {
            super(dbName);
            this.values = values;
        }

        @Override
        public void execute(Context context, SQLiteDatabase writableDb) {
            if (!(writableDb instanceof SQLiteDatabase)) {
                writableDb.insert(dbPath, null, this.values);
            } else {
                NBSSQLiteInstrumentation.insert((SQLiteDatabase) writableDb, dbPath, null, this.values);
            }
        }
    }
}
