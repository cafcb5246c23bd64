/*
 * Stages model files from APK assets into app-private storage. readyModelFile reads a JSON config
 * asset that names a target directory and a list of model files, and creates that directory under
 * getFilesDir. When checkVersionIsNeedUpdate finds the version.txt marker missing or different, it
 * copies each listed asset through copyAsset and then writes the marker with saveVersionMsg.
 * Because the marker is written last, a copy that fails partway is repeated on the next call.
 */
package com.pelnerex.ai.live.action;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static void closeIO(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制资源到
     *
     * @param assets     Application.getAssets();
     * @param assetsPath 需要复制的资源路径
     * @param targetPath 保存的到文件路径
     * @throws IOException
     */
    public static void copyAsset(AssetManager assets, String assetsPath, String targetPath) throws IOException {
        // Any existing target is deleted and rewritten; read or write errors propagate to the
        // caller.
        InputStream open = assets.open(assetsPath);
        File targetFile = new File(targetPath);
        if (targetFile.exists()) {
            targetFile.delete();
        }
        FileOutputStream fos = new FileOutputStream(targetPath);
        int len = -1;
        byte[] buffer = new byte[1024];
        // read returns -1 at end of stream, and each chunk is written with its actual length, so a
        // final partial chunk adds no stray bytes.
        while ((len = open.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
        }
        closeIO(open);
        closeIO(fos);
    }

    /**
     * 准备模型文件,如果需要更新模型，提升version.txt
     */
    public synchronized static String readyModelFile(Context context, String configFile) {
        ByteArrayOutputStream outs = null;
        InputStream ins = null;
        try {
            ins = context.getAssets().open(configFile);
            outs = new ByteArrayOutputStream();
            int len = -1;
            byte[] buffer = new byte[1024];
            while ((len = ins.read(buffer)) > 0) {
                outs.write(buffer, 0, len);
            }
            String json = outs.toString();
            JSONObject jsonObject = new JSONObject(json);
            String targetDir = jsonObject.optString("targetDir");
            File modelDir = new File(context.getFilesDir(), targetDir);
            // Creates the directory only when it is missing or is not a directory; a failed mkdirs
            // throws and, through the catch below, yields null.
            if ((!modelDir.exists() || !modelDir.isDirectory()) && !modelDir.mkdirs()) {
                throw new RuntimeException("modelDir.mkdirs error");
            }

            boolean isNeedUpdate = checkVersionIsNeedUpdate(modelDir.getAbsolutePath());
            if (isNeedUpdate) {
                JSONArray files = jsonObject.optJSONArray("modelFiles");
                for (int i = 0; i < files.length(); i++) {
                    String file = files.optString(i);
                    File realModelFile = new File(modelDir, file);
                    // Each listed name is read from the msxf/ asset folder and written under the
                    // same name in modelDir.
                    copyAsset(context.getAssets(), "msxf/" + file, realModelFile.getAbsolutePath());
                }
                saveVersionMsg(modelDir);
            }
            return modelDir.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeIO(ins);
            Utils.closeIO(outs);
        }
        return null;
    }

    public static boolean checkVersionIsNeedUpdate(String modelPath) {
        // Starts as true, so a missing or unreadable file, an empty file (readLine gives null) or
        // any other first line all trigger a full recopy.
        boolean checkFlag = true;
        File versionFile = new File(modelPath, "version.txt");
        BufferedReader reader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(versionFile);
            reader = new BufferedReader(fileReader);
            String version = reader.readLine();
            //模型文件版本号相同
            if (TextUtils.equals(version, "2.0.0.0")) {
                checkFlag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeIO(reader);
            Utils.closeIO(fileReader);
        }
        return checkFlag;

    }

    public static void saveVersionMsg(File modelDir) throws IOException {
        File file = new File(modelDir, "version.txt");
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            // Must match the string compared in checkVersionIsNeedUpdate, or every call recopies
            // all the models.
            writer.write("2.0.0.0");
        } finally {
            Utils.closeIO(writer);
        }
    }
}
