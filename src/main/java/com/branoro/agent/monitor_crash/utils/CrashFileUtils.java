/*
 * Parses a crash record file into a CrashInfo. readInfo matches the name against
 * prefix_digits_suffix, turns the digits into a time, then readContent feeds each line to doParse.
 * doParse is a small state machine: marker lines switch between Java and native stack reading,
 * signal and abort lines build crashShowName, and other lines go to readJavaStack or
 * readNativeStack by the current state. The state field belongs to the instance and is kept across
 * calls, so it carries over between files read by the same instance.
 */
package com.branoro.agent.monitor_crash.utils;

import android.text.TextUtils;

import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.monitor_crash.bean.CrashInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrashFileUtils {

    public final static String TAG = "Apm.CrashFileUtils";

    /**
     * Current parsing mode; only doParse and the two stack readers change it.
     */
    public STATE state = STATE.UNKNOWN;

    public enum STATE {
        UNKNOWN,
        JAVA_STACK,
        NATIVE_STACK
    }

    /**
     * 读取文件信息
     * */
    public CrashInfo readInfo(File file){

        String fileName = file.getName();

        if(TextUtils.isEmpty(fileName)){
            ApmLog.i(TAG, "File name is NULL , unable to upload");
            return null;
        }

        final String splitStr = "_";

        // 构建正则表达式
        String regex = "^(" + "tombstone" + "|" + "lag" +")"
                + splitStr + "(\\d+)" + splitStr + "(" + "anr.txt" + "|" + "java.txt" + "|" + "native.txt"
                + "|" + "trace.txt" + ")$";


        // 编译正则
        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(fileName);

        if (matcher.matches()) {

            CrashInfo info;
            try {

                // 获取崩溃时间与类型
                String prefix = matcher.group(1);
                String timeString = matcher.group(2);
                String suffix = matcher.group(3);

                // 构建 crashInfo 数据
                info = new CrashInfo();
                info.prefix = prefix;
                info.suffix = suffix;
                // The digits are divided by 1,000,000, so 5000000 becomes 5; a digit run too long
                // for a long makes parseLong throw, and readInfo returns null.
                info.time = Long.parseLong(timeString)/1000/1000;
            } catch (Exception e) {
                return null;
            }

            //读取内容
            try {
                // Read errors are only logged, and the partly filled info is still returned.
                readContent( file , info);
            } catch (Exception e) {
                ApmLog.i(TAG, "Regular parsing exception :\n" + e.getMessage());
            }
            return info;
        }
        return null;
    }

    /**
     * 按行读取文件内容；识别栈信息，存入list；识别摘要信息，存储字段
     */
    private void readContent( File file , CrashInfo crashInfo){

        // Clears the summary and reuses or creates the message list, so the same CrashInfo can be
        // filled again.
        crashInfo.crashShowName = "";

        if (crashInfo.crashMessages != null) {
            crashInfo.crashMessages.clear();
        } else {
            crashInfo.crashMessages = new ArrayList<>();
        }

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = bufferedReader.readLine()) != null){

                doParse(line ,crashInfo);

                // Stops early once three stack lines and a display name are collected; otherwise
                // it reads to the end of the file.
                if(crashInfo.crashMessages.size() >=3 && !TextUtils.isEmpty(crashInfo.crashShowName)){
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(bufferedReader != null){
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据不同trace日志，观察到的规律，进行针对性处理
     */
    private void doParse(String line,CrashInfo crashInfo){
        // The checks run in this order, so marker lines never reach the stack readers. A signal
        // line replaces the name, and an Abort line appends to it, e.g. signal line S then Abort
        // line A gives "S : A".
        if (line.startsWith("java stacktrace:")) {
            state = STATE.JAVA_STACK;
        } else if (line.startsWith("backtrace:")) {
            state = STATE.NATIVE_STACK;
        } else if (line.startsWith("Abort message:")) {
            crashInfo.crashShowName = crashInfo.crashShowName + " : " + line;
        } else if (line.contains("signal ") && line.contains(" code ") && line.contains(" addr ")) {
            crashInfo.crashShowName = line;
        } else {
            switch (state) {
                case JAVA_STACK:
                    readJavaStack(line, crashInfo);
                    break;
                case NATIVE_STACK:
                    readNativeStack(line, crashInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 读取 java ANR/crash 堆栈
     */
    private void readJavaStack(String line,CrashInfo crashInfo){
        // In Java mode, the first line after the marker becomes the name if none is set yet. The
        // next three trimmed lines become messages, and the line after those switches the state
        // back to UNKNOWN without being stored.
        if(TextUtils.isEmpty(crashInfo.crashShowName)){
            crashInfo.crashShowName = line;
        } else {
            if(crashInfo.crashMessages.size() < 3){
                crashInfo.crashMessages.add(line.trim());
            }else {
                state = STATE.UNKNOWN;
            }
        }

    }
    /**
     * 读取 native ANR/crash 堆栈
     */
    private void readNativeStack(String line,CrashInfo crashInfo){

        if (crashInfo.crashMessages.size() < 3) {

            //取地址后面的文件名
            int spaceIndex = line.lastIndexOf('/');

            if (spaceIndex == -1 || spaceIndex == line.length() - 1) {
                state = STATE.UNKNOWN;
            } else {
                crashInfo.crashMessages.add(line.substring(spaceIndex + 1));
            }
        } else {
            state = STATE.UNKNOWN;
        }

    }
}
