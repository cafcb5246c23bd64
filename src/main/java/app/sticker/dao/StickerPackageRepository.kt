/*
 * Shared entry point for reading sticker packages. getInstance builds one repository on first use
 * from the application context, and the getters return the package DAO's LiveData queries
 * unchanged.
 */
package app.sticker.dao

import android.content.Context
import androidx.lifecycle.LiveData
import com.drarezo.sticker.database.StickerDatabase
import com.drarezo.sticker.model.StickerPackage
import kotlin.jvm.JvmStatic

/**
 * 贴纸包数据仓库
 */
class StickerPackageRepository private constructor(context: Context) {

    companion object{

        @Volatile
        private var instance: StickerPackageRepository? = null

        @JvmStatic
        fun getInstance(context: Context): StickerPackageRepository {
            var repository = instance
            if (repository == null) {
                synchronized(this) {
                    // Reads the field again under the lock, because another thread may have
                    // created the instance while this one waited; this keeps creation to a single
                    // instance.
                    repository = instance
                    if (repository == null) {
                        repository = StickerPackageRepository(context.applicationContext)
                        instance = repository
                    }
                }
            }
            return repository!!
        }

    }

    private val packageDao = StickerDatabase.getDatabase(context).getPackageDao()

    /**
     * Drops the shared reference so the next getInstance builds a new repository; callers that
     * already hold this one keep using it.
     */
    fun clearInstance() {
        instance = null
    }

    fun getUserPackages(): LiveData<List<StickerPackage>> {
        return packageDao.getUserAddedPackagesLive()
    }

    fun getActivePackages(): LiveData<List<StickerPackage>> {
        return packageDao.getActivePackagesLive()
    }

}
