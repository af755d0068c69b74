/*
 * Hands out ids from one shared instance. nextId packs the milliseconds since EPOCH, a fixed
 * worker id and a per-millisecond counter into one long. Its lock keeps lastTimestamp and sequence
 * consistent across threads.
 */
package com.caltemex.dj_ofd_reader.utils;

/**
 * 雪花算法生成唯一且递增的 long 型 ID：41 位毫秒时间戳 + 10 位机器号 + 12 位序列号
 */
public class SnowflakeIdWorker {
    private static final long EPOCH = 1577836800000L; // 2020-01-01
    private static final long WORKER_ID = 1L;
    /**
     * Twelve bits, so up to 4096 ids per millisecond.
     */
    private static final long SEQUENCE_MASK = 0xFFFL;
    private static SnowflakeIdWorker instance;

    private long sequence = 0L;
    private long lastTimestamp = -1L;

    public static synchronized SnowflakeIdWorker getInstance() {
        if (instance == null) {
            instance = new SnowflakeIdWorker();
        }
        return instance;
    }

    public synchronized long nextId() {
        long timestamp = System.currentTimeMillis();
        if (timestamp < lastTimestamp) {
            // 时钟回拨时沿用上次的时间戳，保证递增
            timestamp = lastTimestamp;
        }
        if (timestamp == lastTimestamp) {
            // Within one millisecond the counter climbs. At 4095 the mask wraps it to 0, and the
            // loop waits for the clock to reach a later millisecond so no id repeats.
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                while (timestamp <= lastTimestamp) {
                    timestamp = System.currentTimeMillis();
                }
            }
        } else {
            // A new millisecond restarts the counter at 0.
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        // Example: 5 ms after EPOCH with sequence 3 gives 5 << 22 = 20,971,520, plus 1 << 12 =
        // 4,096, plus 3, for 20,975,619.
        return ((timestamp - EPOCH) << 22) | (WORKER_ID << 12) | sequence;
    }
}
