/*
 * Extracts a downloaded course zip into its install directory on an AsyncTask worker thread.
 * DownloadBean maps the course's file id to both the zip file and the directory. unZipAndInstall
 * first passes that directory to FileUtil.deleteFile, then extracts each entry in turn, sending
 * every entry path through resolveEntryFile before anything is written. doInBackground logs any
 * exception and returns false; otherwise it returns true.
 */
package app.sdk.course.util;

import android.content.Context;
import android.os.AsyncTask;

import com.drarezo.log.MLog;
import com.branoro.utils.FileUtil;
import com.branoro.course.bean.DownloadBean;
import com.branoro.course.model.CourseEntityInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

/**
 * Unzips a downloaded course package into its install directory in the background.
 */
@NBSInstrumented
public class CourseInstaller extends AsyncTask<String, Long, Boolean> {
    public Context context;
    public CourseEntityInfo courseEntityInfo;
    public DownloadBean downloadBean;

    public CourseInstaller(Context context, CourseEntityInfo courseEntityInfo) {
        this.courseEntityInfo = courseEntityInfo;
        this.context = context;
        downloadBean = DownloadBean.getInstance(context);
    }


    /**
     * Returns at once when the path exists. Otherwise mkdirs must create the path with every
     * missing parent, and a false result becomes a RuntimeException that ends the install.
     */
    private void createDir(File dir) {
        if (dir.exists()) {
            return;
        }
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }


    /**
     * Both paths are made canonical, which resolves .. segments, before the prefix test. Example:
     * base /data/c with entry ../x gives /data/x, which is neither the base nor under /data/c/, so
     * an IOException is thrown. Entry a/b.txt gives /data/c/a/b.txt and passes. The appended
     * separator keeps /data/c2 from matching /data/c.
     */
    private File resolveEntryFile(String outputDir, String entryName) throws IOException {
        File base = new File(outputDir).getCanonicalFile();
        File target = new File(base, entryName).getCanonicalFile();
        if (!target.equals(base)
                && !target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry outside of target dir: " + entryName);
        }
        return target;
    }


    private void unzipEntry(ZipFile zipfile, ZipEntry entry,
                            String outputDir) throws IOException {

        if (entry.isDirectory()) {
            createDir(resolveEntryFile(outputDir, entry.getName()));
            return;
        }

        File outputFile = resolveEntryFile(outputDir, entry.getName());
        // Parent folders are created here as well, because a zip need not list directory entries
        // before their files.
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try {
            inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
            outputStream = new BufferedOutputStream(new FileOutputStream(
                    outputFile));
            IOUtils.copy(inputStream, outputStream);
        } catch (Exception e) {
            MLog.e(e.getMessage());
            throw e;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }

            if (inputStream != null) {
                inputStream.close();
            }

        }
    }

    public void unZipAndInstall() throws Exception {

        // With no course info nothing on disk is touched, and doInBackground still reports true.
        if (courseEntityInfo == null)
            return;
        String dirPath = downloadBean.getDirPath(courseEntityInfo.getFileID());
        FileUtil.deleteFile(dirPath);

        File zipFile = downloadBean.getLocalFile(courseEntityInfo.getFileID());

        ZipFile localFile = null;
        try {
            localFile = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = localFile.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                unzipEntry(localFile, entry, dirPath.toString());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // The zip is closed whether or not an entry failed. The catch above only rethrows.
            if (localFile != null) {
                localFile.close();
            }
        }
    }

    @Override
    public Boolean doInBackground(String... params) {
        try {
            unZipAndInstall();
            return true;
        } catch (Exception ex) {
            MLog.e(ex.getMessage());
            return false;
        }
    }

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

    @Override
    public void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }

}
