/*
 * Returns the text between the first startTag and the next endTag after it, or null if any
 * argument is null or a tag is missing.
 */
package com.branoro.agent.common.utils;

/**
 * 提取相关数据
 */
public class TagDataExtractor {
    /**
     * 提取startTag-endTag中间的字符串
     *
     * @param message  源字符串
     * @param startTag 开始标签
     * @param endTag   结束标签
     * @return 中间的数据
     */
    public static String extractDataBetweenTags(String message, String startTag, String endTag) {
        if (message == null || startTag == null || endTag == null) {
            return null;
        }
        int startIndex = message.indexOf(startTag);
        if (startIndex == -1) {
            return null;
        }
        startIndex += startTag.length();
        // The search for endTag starts after the start tag, so "[a]" with "[" and "]" gives "a".
        int endIndex = message.indexOf(endTag, startIndex);
        if (endIndex == -1) {
            return null;
        }
        return message.substring(startIndex, endIndex);
    }
}
