/*
 * Produces 64-bit, time-ordered ids as decimal strings from a millisecond timestamp, a 10-bit
 * worker id and a 12-bit per-millisecond sequence. Clock and sequence state belong to each
 * instance, and nextId is synchronized, so one instance hands out no duplicate while the clock
 * moves forward. Separate instances with the same workerId can collide.
 */
package com.dorsanix.client.component.utils;

/**
 * 按设备 workerId 生成全局唯一id（时间戳 + workerId + 序列号，雪花算法）
 */
public class LidGenerator {

    /** 起始时间 2020-01-01 */
    private static final long EPOCH = 1577836800000L;
    private static final int WORKER_BITS = 10;
    private static final int SEQUENCE_BITS = 12;
    private static final long MAX_WORKER = (1L << WORKER_BITS) - 1;
    private static final long SEQUENCE_MASK = (1L << SEQUENCE_BITS) - 1;

    private final long workerId;
    private long lastMillis = -1L;
    private long sequence;

    private LidGenerator(long workerId) {
        this.workerId = workerId;
    }

    /**
     * @param workerId 服务端分配的 0~1023 之间的数字
     */
    public static LidGenerator instance(String workerId) {
        long id;
        try {
            id = Long.parseLong(workerId.trim());
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("workerId is not a number: " + workerId);
        }
        if (id < 0 || id > MAX_WORKER) {
            throw new IllegalArgumentException("workerId out of range: " + workerId);
        }
        return new LidGenerator(id);
    }

    public synchronized String nextId() {
        long now = System.currentTimeMillis();
        if (now < lastMillis) {
            throw new IllegalStateException("clock moved backwards");
        }
        if (now == lastMillis) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            // After 4096 ids in one millisecond the sequence wraps to 0, so this loop spins until
            // the next millisecond.
            if (sequence == 0) {
                while (now <= lastMillis) {
                    now = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0;
        }
        lastMillis = now;
        // For example, worker 5 and sequence 3 at 1000 ms after EPOCH give (1000 << 22) | (5 <<
        // 12) | 3 = 4194304000 + 20480 + 3 = 4194324483.
        return String.valueOf(((now - EPOCH) << (WORKER_BITS + SEQUENCE_BITS)) | (workerId << SEQUENCE_BITS) | sequence);
    }
}
