package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.drarezo.mam.MamSdk;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.model.CategoryInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/** The workplace categories (CategoryTable). */
public class CategoryDao {
    private final Context context;

    private CategoryDao(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The table in the database of the employee logged in now. */
    private Dao<CategoryInfo, String> dao() {
        try {
            return MamOpenHelper.getByEmpId(context, MamSdk.empId()).getDao(CategoryInfo.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static CategoryDao getInstance(Context context) {
        return new CategoryDao(context);
    }

    public List<CategoryInfo> queryAll() throws SQLException {
        return dao().queryBuilder().orderBy("seq", true).query();
    }

    public void createOrUpdate(CategoryInfo category) throws SQLException {
        if (category.getId() == null) {
            category.setId(category.getName());
        }
        dao().createOrUpdate(category);
    }
}
