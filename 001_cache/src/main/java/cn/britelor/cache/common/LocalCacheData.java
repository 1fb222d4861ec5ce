/*
 * Holds one locally cached value together with the absolute millisecond timestamp at which it
 * expires.
 */
package cn.britelor.cache.common;

/**
 * 本地缓存数据：值与过期时间点（毫秒时间戳）
 *
 */
public class LocalCacheData {
    private final String key;
    private final Object val;
    private final long timeoutTime;

    public LocalCacheData(String key, Object val, long timeoutTime) {
        this.key = key;
        this.val = val;
        this.timeoutTime = timeoutTime;
    }

    public Object getVal() {
        return val;
    }

    /**
     * 剩余毫秒数，过期后为负数
     *
     * @return ttl
     */
    public long ttl() {
        // For example, a timeoutTime of 10_500 read at 10_000 gives 500, and read at 11_000 gives
        // -500.
        return timeoutTime - System.currentTimeMillis();
    }
}
