/*
 * Contract for writing a heap dump to a path and reporting whether it succeeded.
 */
package com.branoro.agent.agent_oom.fast_dump;

public interface HeapDumper {
    boolean dump(String path);
}
