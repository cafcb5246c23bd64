/*
 * Owns the per-user encrypted SQLite database for service accounts, their messages, push records
 * and local menu data, opened through OrmLite over WCDB. getHelper returns one shared instance and
 * names the file after the current employee id. On first use it moves an older uid-named file to
 * that name and deletes leftover old files. Each getHelper call counts a user, and close only
 * really closes once every user has released it, while logout drops the instance outright.
 * onCreate builds the tables, onUpgrade migrates older schemas step by step, and the DAO getters
 * cache one DAO per entity.
 */
package com.branoro.serviceno.dao.db;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteCipherSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.branoro.commonui.CommonApplication;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMenuLocalInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;

import io.reactivex.Observable;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class ServiceDatabaseHelper extends OrmLiteCipherSqliteOpenHelper {
    /**
     * Counts getHelper calls not yet matched by close; three calls then three closes go 3, 2, 1,
     * 0, and only the last close shuts the database.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    /**
     * Filled with the employee id, while the older DATABASE_NAME pattern below is filled with the
     * uid.
     */
    private static final String NEW_DATABASE_NAME = "mc_service_no_%s.db";
    private static final String DATABASE_NAME = "mc_service_%s.db";
    /**
     * A stored version below this makes the open helper call onUpgrade, so each bump needs a
     * matching step there.
     */
    private static final int DATABASE_VERSION = 25;
    private static final String DATABASE_KEY = "YOUR_DATABASE_KEY";
    private static ServiceDatabaseHelper helper = null;
    private Dao<ServiceInfo, Integer> serviceDao;
    private Dao<ServiceMessageInfo, Integer> serviceMessageDao;
    private Dao<ServicePushInfo, Integer> servicePushDao;
    private Dao<ServiceMenuLocalInfo, String> serviceMenuLocalDao;

    /**
     * Debug-suffixed builds open without a key and others with DATABASE_KEY; the cipher spec fixes
     * a 1024-byte page and SQLCipher version 3 settings, which existing files must have been
     * written with to open.
     */
    public ServiceDatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, isDebug()?null:DATABASE_KEY.getBytes(), new SQLiteCipherSpec().setPageSize(1024).setSQLCipherVersion(3), null, DATABASE_VERSION, null);
    }

    /**
     * Packages ending in test, uat, poc, dev or exdemo count as debug and get no database key.
     */
    private static boolean isDebug(){
        String packageName = CommonApplication.getApp().getPackageName();
        return packageName.endsWith("test") || packageName.endsWith("uat")
                || packageName.endsWith("poc") ||  packageName.endsWith("dev") || packageName.endsWith("exdemo");
    }

    /**
     *  获取数据库帮助类单例 对象
     */
    public synchronized static ServiceDatabaseHelper getHelper(@NonNull Context context) {

        if (helper == null) {

            // An empty empId is only reported; creation carries on with a file name built from it.
            if (TextUtils.isEmpty(MucSdk.empId())) {
                //检测MucSdk empId是否为空,如果为空，上报异常日志
                String msg = "MucSdk.empId is null !!";
                RuntimeException runtimeException = new RuntimeException(msg);
                CommonApplication.getApp().reportError(runtimeException);
                MLog.e(runtimeException);
            }
            String databaseName = String.format(NEW_DATABASE_NAME, MucSdk.empId());
            try {
                String oldName = String.format(DATABASE_NAME, MucSdk.uid());
                // Migration runs only while the new-named file is absent, so it happens once per
                // employee id.
                File file = context.getDatabasePath(databaseName);
                if(!file.exists()) {
                    File pathOld = context.getDatabasePath(oldName);
                    // Renaming before the cleanup matters: under its new name the file contains
                    // mc_service_no_ and survives, whereas under its old name the filter would
                    // delete it. Example: uid 7 and empId E1 turn mc_service_7.db into
                    // mc_service_no_E1.db.
                    if(pathOld.exists()) {
                        pathOld.renameTo(file);
                    }
                    // The cleanup deletes every file in the database directory that starts with
                    // mc_service_ but lacks mc_service_no_, so old files of any uid go, not only
                    // this user's.
                    File oldDir = new File(file.getPath()).getParentFile();
                    if(oldDir.exists()) {
                        //查询所有旧数据库文件并删除
                        Observable.fromArray(oldDir.listFiles())
                                .filter(file1 ->file1.getName().startsWith("mc_service_") && !file1.getName().contains("mc_service_no_") )
                                .doOnNext(File::delete)
                                .subscribe();
                    }
                }
            } catch (Exception e) {
                // Migration errors are only logged; the helper is still created for the new name.
                MLog.e(e);
            }
            helper = new ServiceDatabaseHelper(context, databaseName);
        }
        // Counted on every call, including ones that reuse the existing instance.
        usageCounter.incrementAndGet();
        return helper;
    }

    /**
     * Used on user switch: close releases one count, then the singleton and counter are cleared
     * outright, so the next getHelper opens the current user's file however many users were still
     * outstanding.
     */
    public static void logout() {
        if(helper != null) {
            helper.close();
        }
        helper = null;
        usageCounter.set(0);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            MLog.d("onCreate");
            TableUtils.createTableIfNotExists(connectionSource, ServiceInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ServiceMessageInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ServicePushInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ServiceMenuLocalInfo.class);
        } catch (Exception e) {
            MLog.e("Can't create database:" + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs each step whose version is above oldVer, in version order; from 18 it runs the steps
     * for 19 through 25. Any failing step except the one for 23 aborts the upgrade with a
     * RuntimeException.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource cs, int oldVer, int newVer) {
        try {
            MLog.i("onUpgrade");
            if(oldVer < 11)
                sqLiteDatabase.execSQL("alter table ServiceMessageTable ADD `msgType` INTEGER;");
            if(oldVer < 12){
                sqLiteDatabase.execSQL("alter table ServiceInfo ADD `isBlock` INTEGER;");
                sqLiteDatabase.execSQL("alter table ServiceInfo ADD `isDeleted` INTEGER;");
            }
            // Below 13 the message and push tables are dropped and rebuilt from their current
            // entity classes, and steps guarded by tablesRecreated are then skipped while
            // unguarded ones still run; from 12, only steps 13, 20, 23 and 25 run.
            boolean tablesRecreated = oldVer < 13;
            if(oldVer < 13){
                TableUtils.dropTable(cs, ServiceMessageInfo.class, true);
                TableUtils.createTable(cs, ServiceMessageInfo.class);
                TableUtils.dropTable(cs, ServicePushInfo.class, true);
                TableUtils.createTable(cs, ServicePushInfo.class);
            }
            if(!tablesRecreated && oldVer < 14){
                sqLiteDatabase.execSQL("alter table ServicePushInfo ADD `pushId` INTEGER;");
            }
            if(!tablesRecreated && oldVer < 15){
                sqLiteDatabase.execSQL("alter table ServiceMessageTable ADD `pushId` INTEGER;");
                sqLiteDatabase.execSQL("alter table ServiceMessageTable ADD `sid` INTEGER;");
            }
            if(!tablesRecreated && oldVer < 17){
                sqLiteDatabase.execSQL("alter table ServicePushInfo ADD `sourceType` VARCHAR;");
            }
            if(!tablesRecreated && oldVer < 18){
                sqLiteDatabase.execSQL("alter table ServiceMessageTable ADD `mc_widget_identifier` VARCHAR;");
                sqLiteDatabase.execSQL("alter table ServiceMessageTable ADD `extras` VARCHAR;");
            }
            if(!tablesRecreated && oldVer < 19){
                sqLiteDatabase.execSQL("alter table ServiceMessageTable ADD `openType` INTEGER;");
            }

            // Keeps only the row with the highest rowid for each positive pushId, leaving rows
            // whose pushId is zero, negative or NULL alone; rows with pushId 5 at rowids 2, 4 and
            // 9 leave only rowid 9.
            if(oldVer < 20){
                sqLiteDatabase.execSQL("DELETE FROM ServiceMessageTable where rowid not in (select max(rowid) from ServiceMessageTable group by pushId) and pushId > 0;");
            }

            if(!tablesRecreated && oldVer < 21){
                sqLiteDatabase.execSQL("alter table ServicePushInfo ADD `contentEn` VARCHAR;");
                sqLiteDatabase.execSQL("alter table ServicePushInfo ADD `contentJp` VARCHAR;");
            }

            if(!tablesRecreated && oldVer < 22) {
                sqLiteDatabase.execSQL("alter table ServiceMessageTable ADD `languageType` INTEGER;");
            }
            //23 new add
            if (oldVer < 23) {
                // A failure here, such as the column already existing, is printed and ignored so
                // the upgrade continues.
                try {
                    sqLiteDatabase.execSQL("alter table ServiceInfo ADD `businessType` INTEGER DEFAULT 0;");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //24 add
            if (!tablesRecreated && oldVer < 24) {
                sqLiteDatabase.execSQL("alter table ServicePushInfo ADD `msgMika` VARCHAR;");
            }

            if(oldVer < 25) {
                sqLiteDatabase.execSQL("ALTER TABLE ServiceInfo ADD `titleAll` TEXT;");
                sqLiteDatabase.execSQL("ALTER TABLE ServiceInfo ADD `summaryAll` TEXT;");
            }
        } catch (Exception e) {
            MLog.e("Can't drop databases:" + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        // Only the call that brings the count to zero closes the database and clears the
        // singleton; earlier calls just release one use.
        if (usageCounter.decrementAndGet() == 0) {
            super.close();
            // With helper cleared, the next getHelper builds a new instance whose DAO caches start
            // empty.
            serviceMessageDao = null;
            servicePushDao = null;
            serviceMenuLocalDao=null;
            helper = null;
        }
    }

    /**
     * Each DAO getter creates its DAO on first call and caches it; on SQLException it prints the
     * trace and returns null, and the next call tries again.
     */
    public Dao<ServiceInfo, Integer> getServiceDao(){
        if (serviceDao == null){
            try {
                serviceDao = getDao(ServiceInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return serviceDao;
    }

    public Dao<ServicePushInfo, Integer> getServicePushDao(){
        if (servicePushDao == null){
            try {
                servicePushDao = getDao(ServicePushInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return servicePushDao;
    }

    public Dao<ServiceMessageInfo, Integer> getServiceMessageDao(){
        if (serviceMessageDao == null){
            try {
                serviceMessageDao = getDao(ServiceMessageInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return serviceMessageDao;
    }

    public Dao<ServiceMenuLocalInfo,String> getServiceMenuLocalDao(){
        if (serviceMenuLocalDao==null){
            try {
                serviceMenuLocalDao=getDao(ServiceMenuLocalInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return serviceMenuLocalDao;
    }
}
