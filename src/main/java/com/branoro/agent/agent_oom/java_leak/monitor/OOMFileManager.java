package com.branoro.agent.agent_oom.java_leak.monitor;

import com.branoro.agent.common.constants.DirInfoConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The OOM folder: heap dumps under hprof/, reports (*_oom.json) under report/. */
public class OOMFileManager {
    public static final OOMFileManager INSTANCE = new OOMFileManager();

    public File getHprofDir() {
        File dir = new File(DirInfoConstants.getOOMDir(), "hprof");
        dir.mkdirs();
        return dir;
    }

    public File getReportDir() {
        File dir = new File(DirInfoConstants.getOOMDir(), "report");
        dir.mkdirs();
        return dir;
    }

    public List<File> getAllReportFile() {
        File[] files = getReportDir().listFiles((dir, name) -> name.endsWith("_oom.json"));
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }
}
