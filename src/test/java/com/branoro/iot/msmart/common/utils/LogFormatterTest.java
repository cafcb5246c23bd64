package com.branoro.iot.msmart.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogFormatterTest {

    @Test
    public void theCallerIsTheFrameOutsideTheFormatter() {
        String[] caller = LogFormatter.getCallerInfo();
        assertEquals("LogFormatterTest.java", caller[0]);
        assertEquals("theCallerIsTheFrameOutsideTheFormatter()", caller[1]);

        String head = LogFormatter.formatHead(1, "tag", "a", "b");
        assertTrue(head, head.contains("[[LogFormatterTest.java]][[theCallerIsTheFrameOutsideTheFormatter()]]"));
    }
}
