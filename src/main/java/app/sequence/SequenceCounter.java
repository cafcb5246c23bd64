/*
 * Holds a single long sequence number, public and writable by any caller.
 */
package app.sequence;

public class SequenceCounter {
    // 多线程变量可见性
    public volatile long sequenceNumber;

    public SequenceCounter(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
}
