package com.branoro.agent.agent_oom;

/** What a heap dump file holds: the whole heap, or the heap with primitive array contents dropped. */
public enum HprofType {
    ORIGIN, STRIPPED
}
