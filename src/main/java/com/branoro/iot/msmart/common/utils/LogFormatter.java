/*
 * Builds text log records that tag a message with the ErrorReporter.AppInfoProvider.getInfo()
 * text, the current thread, and the file, method and line of the first stack frame outside the
 * logging code. getCallerInfo walks the current thread's stack and supplies that location to
 * formatHead, formatTail, formatSource and formatPrefix, and formatMessage wraps formatSource
 * around a message. The other helpers render a throwable's stack, a list, a map or JSON, mostly
 * between banner lines. Each call works only on its arguments, apart from the two string
 * constants.
 */
package com.branoro.iot.msmart.common.utils;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.branoro.iot.msmart.common.http.params.ErrorReporter;

/**
 * All helpers are static except formatPrefix and appendThrowable, which are called on an instance.
 */
public final class LogFormatter {
    public static final String EMPTY = "";

    /**
     * Matched with contains, so any class whose fully qualified name includes this text,
     * subpackages too, is skipped as a caller.
     */
    public static final String LOG_PACKAGE = "com.branoro.base.log";

    public static String formatHead(int debug, String tag, String s1, String s2) {
        String[] callerInfo = getCallerInfo();
        return "[[log://head]]" + "[[" + ErrorReporter.AppInfoProvider.getInfo() + "[][[" + Thread.currentThread().getId() +
                "]]" + "[" + Thread.currentThread().getName() + "]" + "[[" + tag + "]]" + "[[" + debug + "]]" +
                "[[" + callerInfo[0] + "]]" +
                "[[" + callerInfo[1] + "]]" +
                "[[" + callerInfo[2] + "]]" +
                "[[" + s1 + "]]" + "[[" + s2 + "]]" + "[[log://tail]]";
    }

    /**
     * Lays out the getInfo text, two empty bracket pairs, then caller file, method, line and
     * thread name in single brackets, followed by a colon, the prefix and a newline.
     */
    private String formatPrefix(String prefix) {
        String[] callerInfo = getCallerInfo();
        StringBuilder sb = new StringBuilder();
        String infos = ErrorReporter.AppInfoProvider.getInfo();
        sb.append(infos);
        sb.append("][]");
        sb.append("[]");
        sb.append("[");
        sb.append(callerInfo[0]);
        sb.append("]");
        sb.append("[");
        sb.append(callerInfo[1]);
        sb.append("]");
        sb.append("[");
        sb.append(callerInfo[2]);
        sb.append("]");
        sb.append("[");
        sb.append(Thread.currentThread().getName());
        sb.append("]");
        sb.append(":");
        sb.append(prefix);
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Returns file name, method name with "()" and line number as text. Each slot starts as EMPTY,
     * so callers can index all three even when no frame qualifies.
     */
    public static String[] getCallerInfo() {
        String[] strs = new String[3];
        strs[0] = EMPTY;
        strs[1] = EMPTY;
        strs[2] = EMPTY;

        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // The first two entries belong to the stack walk itself, so a stack this short has no
        // caller to report.
        if (stackTraceElements.length <= 2) {
            return strs;
        }

        // 避免log类调用到此
        for (int i = 2; i < stackTraceElements.length; i++) {
            // Frames with no class name, frames from any class containing LOG_PACKAGE and frames
            // from LogFormatter itself are passed over, so the first frame of the real caller is
            // chosen.
            if (TextUtils.isEmpty(stackTraceElements[i].getClassName()) ||
                    stackTraceElements[i].getClassName().contains(LOG_PACKAGE) ||
                    stackTraceElements[i].getClassName().equals(LogFormatter.class.getName())) {
                continue;
            }
            strs[0] = stackTraceElements[i].getFileName();
            strs[1] = stackTraceElements[i].getMethodName() + "()";
            strs[2] = String.valueOf(stackTraceElements[i].getLineNumber());
            break;
        }
        return strs;
    }

    /**
     * A null throwable returns prefix unchanged. Otherwise a newline and the formatThrowable block
     * are added, so callers need not check for null first.
     */
    public final String appendThrowable(String prefix, Throwable tr) {
        if (tr == null) {
            return prefix;
        }
        prefix += "\n";
        prefix += formatThrowable(tr);
        return prefix;
    }

    /**
     * Builds exactly the same record as formatHead from the same inputs, head and tail markers
     * included.
     */
    public static String formatTail(int debug, String tag, String s1, String s2) {
        String[] callerInfo = getCallerInfo();
        return "[[log://head]]" + "[[" + ErrorReporter.AppInfoProvider.getInfo() + "[][[" + Thread.currentThread().getId() +
                "]]" + "[" + Thread.currentThread().getName() + "]" + "[[" + tag + "]]" + "[[" + debug + "]]" +
                "[[" + callerInfo[0] + "]]" +
                "[[" + callerInfo[1] + "]]" +
                "[[" + callerInfo[2] + "]]" +
                "[[" + s1 + "]]" + "[[" + s2 + "]]" + "[[log://tail]]";
    }

    public static String formatSource(String str1, String str2) {
        String[] callerInfo = getCallerInfo();
        String appInfo = ErrorReporter.AppInfoProvider.getInfo();
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(appInfo);
        sb.append("]");
        sb.append("[");
        sb.append(str1);
        sb.append("]");
        sb.append("[");
        sb.append(str2);
        sb.append("]");
        sb.append("[");
        sb.append(callerInfo[0]);
        sb.append("]");
        sb.append("[");
        sb.append(callerInfo[1]);
        sb.append("]");
        sb.append("[");
        sb.append(callerInfo[2]);
        sb.append("]");
        sb.append("[");
        sb.append(Thread.currentThread().getName());
        sb.append("]");
        return sb.toString();
    }

    /**
     * The caller is still resolved correctly, because formatSource's own frame and this one both
     * belong to LogFormatter and are skipped.
     */
    public static String formatMessage(String str1, String str2, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append(formatSource(str1, str2));
        sb.append(":");
        sb.append(msg);
        sb.append("\n");
        return sb.toString();
    }

    /**
     * tr must be non-null, since its stack trace is read at once; appendThrowable is the entry
     * that accepts null.
     */
    public static String formatThrowable(Throwable tr) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] e = tr.getStackTrace();
        sb.append("-----------------ErrorStart---------------");
        sb.append("\n");
        sb.append(String.format("", tr.getClass().getName(), tr.getMessage()));
        // Each frame becomes one line, class.method(file:line), in the throwable's own order
        // starting from the innermost call.
        for (int i = 0; i < e.length; i++) {
            sb.append(e[i].getClassName());
            sb.append(".");
            sb.append(e[i].getMethodName());
            sb.append("(");
            sb.append(e[i].getFileName());
            sb.append(":");
            sb.append(e[i].getLineNumber());
            sb.append(")");
            sb.append("\n");
        }
        sb.append("\n");
        sb.append("-----------------ErrorEnd-----------------");
        sb.append("\n");
        return sb.toString();

    }

    /**
     * The list and every element must be non-null, because size() is read and each element's class
     * is looked up. Elements are printed with toString between the ListStart and ListEnd banners.
     */
    public static String formatList(List list) {
        StringBuilder sb = new StringBuilder();
        sb.append("-----------------ListStart---------------");
        sb.append("\n");
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Object o = list.get(i);
            sb.append(String.format("", o.getClass().getSimpleName()));
            sb.append(String.format("", i));
            sb.append(o.toString());
            sb.append("\n");
        }
        sb.append("-----------------ListEnd---------------");
        sb.append("\n");
        return sb.toString();
    }

    /**
     * The map must be non-null. One line is written per entry, in the map's own iteration order.
     */
    public static String formatMap(Map map) {
        StringBuilder sb = new StringBuilder();
        sb.append("-----------------MapStart---------------");
        sb.append("\n");
        for (Object entry : map.entrySet()) {
            sb.append(String.format("", ((Map.Entry) entry).toString()));
            sb.append("\n");
        }
        sb.append("-----------------MapEnd---------------");
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Prints the array's toString on a single line between the JsonArray banners.
     */
    public static String formatJsonArray(JSONArray jsonArray) {
        StringBuilder sb = new StringBuilder();
        sb.append("-----------------JsonArrayStart---------------");
        sb.append("\n");
        sb.append(jsonArray.toString());
        sb.append("\n");
        sb.append("-----------------JsonArrayEnd-----------------");
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Unlike formatJsonArray, adds no banners, only the object's toString and a newline.
     */
    public static String formatJsonObject(JSONObject object) {
        StringBuilder sb = new StringBuilder();
        sb.append(object.toString());
        sb.append("\n");
        return sb.toString();
    }
}
