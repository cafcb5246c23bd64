package com.branoro.database.factory;

import android.content.Context;

import com.branoro.database.dao.ContactUserMapDao;
import com.branoro.database.dao.DepartmentDaoCompat;
import com.branoro.database.dao.OrgDeptStore;
import com.branoro.database.dao.OrgUserCache;

/**
 * Hands out the local stores of the organization part. People read from the organization server
 * are kept in {@link OrgUserCache}, so screens can show a known person at once.
 */
public final class OrgDaoFactory {
    private OrgDaoFactory() {
    }

    public static OrgUserCache getUserDao(Context context) {
        return OrgUserCache.getInstance();
    }

    private static final ContactUserMapDao CONTACT_USER_MAP_DAO = new ContactUserMapDao();

    /** The user's personal contacts on this device. */
    public static ContactUserMapDao getContactUserMapDao(Context context) {
        return CONTACT_USER_MAP_DAO;
    }

    private static DepartmentDaoCompat departmentDao;

    /** The departments, asked of the organization server (see {@link OrgDeptStore}). */
    public static synchronized DepartmentDaoCompat getDepartmentDao(Context context) {
        if (departmentDao == null) {
            departmentDao = new OrgDeptStore(context);
        }
        return departmentDao;
    }
}
