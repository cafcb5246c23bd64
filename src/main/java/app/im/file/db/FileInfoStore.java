package app.im.file.db;

import java.sql.SQLException;

/** Where the file SDK records the files it moved (the common database). */
public interface FileInfoStore {
    void saveFileInfo(FileInfo fileInfo) throws SQLException;

    void insertFileInfo(FileInfo fileInfo) throws SQLException;

    FileInfo queryForId(String filekey) throws SQLException;
}
