/*
 * String keys under which memory readings are stored and looked up. Matching is exact, so callers
 * should use these constants rather than retyping the strings.
 */
package com.branoro.agent.common.plugin;

public class PluginShareConstants {
    public static class MemoryCanaryShareKeys{
        public static final String DALVIK_HEAP = "dalvikHeap";
        public static final String AVAILABLE = "available";
        /**
         * The value is all lower-case, unlike the camelCase keys around it.
         */
        public static final String IS_LOW  = "islow";
        public static final String MEM_CLASS = "memClass";
        public static final String MEM_FREE = "memfree";
        public static final String NATIVE_HEAP = "nativeHeap";
        public static final String SYSTEM_MEMORY = "sysMem";
        public static final String VM_SIZE = "vmSize";
    }
}
