package app.im.file.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A file moved to or from the file server: its key there and where it is here. */
@DatabaseTable(tableName = "im_file_info")
public class FileInfo {
    @DatabaseField(id = true, columnName = "filekey")
    private String filekey;
    @DatabaseField(columnName = "path")
    private String path;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "size")
    private long size;

    public FileInfo() {
    }

    public FileInfo(String filekey, String path, String name, long size) {
        this.filekey = filekey;
        this.path = path;
        this.name = name;
        this.size = size;
    }

    public String getFilekey() { return filekey; }
    public String getPath() { return path; }
    public String getName() { return name; }
    public long getSize() { return size; }
}
