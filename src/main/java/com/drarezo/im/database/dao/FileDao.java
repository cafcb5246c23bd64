package com.drarezo.im.database.dao;

import app.im.file.db.FileInfo;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/** Files the user moved, in the user database (same rows as the common store keeps). */
public class FileDao {
    private final Dao<FileInfo, String> dao;

    public FileDao(Dao<FileInfo, String> dao) {
        this.dao = dao;
    }

    public Dao<FileInfo, String> getDao() {
        return dao;
    }

    public FileInfo queryByKey(String fileKey) throws SQLException {
        return dao.queryForId(fileKey);
    }

    public void save(FileInfo fileInfo) throws SQLException {
        dao.createOrUpdate(fileInfo);
    }
}
