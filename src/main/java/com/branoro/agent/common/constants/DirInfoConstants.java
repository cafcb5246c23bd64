/*
 * Builds the directory paths for OOM, tombstone and lag data under the app's internal files path,
 * and a lag directory under the internal cache path. Each call rebuilds the path from PathUtils.
 */
package com.branoro.agent.common.constants;

import com.branoro.agent.common.utils.PathUtils;

/**
 * app数据存放路径常量类
 */
public final class DirInfoConstants {

    public static String getOOMDir() {
        return PathUtils.getInternalAppFilesPath() + "/agent_oom";
    }

    public static String getTombstonesDir() {
        return PathUtils.getInternalAppFilesPath() + "/agent_tombstones";
    }


    public static String getLagDir() {
        return PathUtils.getInternalAppFilesPath() + "/agent_lag";
    }

    public static String getLagCacheDir() {
        return PathUtils.getInternalAppCachePath() + "/lag";
    }
}
