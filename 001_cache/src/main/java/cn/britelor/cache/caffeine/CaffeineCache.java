/*
 * A process-local cache on Caffeine. Each entry is a LocalCacheData built from the key, the value
 * and now plus the caller's millisecond span. LocalCacheExpiry sets each entry's lifetime from the
 * entry's ttl(). get and exist read through getIfPresent, so an expired entry reads as missing.
 */
package cn.britelor.cache.caffeine;

import cn.britelor.cache.ICache;
import cn.britelor.cache.common.LocalCacheData;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.Expiry;

import java.util.concurrent.TimeUnit;

public class CaffeineCache implements ICache {
    /**
     * Static, so every CaffeineCache instance shares this one store; with no size limit, entries
     * leave only by expiry or remove.
     */
    private static final Cache<String, LocalCacheData> cache = Caffeine
            .newBuilder()
            .expireAfter(new LocalCacheExpiry())
            .build();

    @Override
    public boolean exist(String key) {
        return cache.getIfPresent(key) != null;
    }

    @Override
    public Object get(String key) {
        // A null or blank key returns null without a lookup, the same result as a miss.
        if (key == null || key.trim().length() == 0) {
            return null;
        }
        LocalCacheData cacheObject = cache.getIfPresent(key);
        // A stored null val and an absent key both come back as null.
        return cacheObject == null ? null : cacheObject.getVal();
    }

    @Override
    public boolean set(String key, Object val) {
        // Subtracting now keeps the sum in the ttl set below from overflowing: at now=1000 the
        // span is MAX-1000, and the stored expiry comes out exactly Long.MAX_VALUE.
        return set(key, val, Long.MAX_VALUE - System.currentTimeMillis());
    }

    @Override
    public boolean set(String key, Object val, long cacheTimeMillis) {
        try {
            // At now=1000 and cacheTimeMillis=500 the stored time is 1500. Any exception becomes
            // false instead of propagating.
            cache.put(key, new LocalCacheData(key, val, System.currentTimeMillis() + cacheTimeMillis));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean remove(String key) {
        cache.invalidate(key);
        // Returns true whether or not the key was present.
        return true;
    }

    /**
     * All three hooks return the same span, so a read or an update restarts the entry's clock from
     * ttl() instead of keeping the time left.
     */
    private static class LocalCacheExpiry implements Expiry<String, LocalCacheData> {
        @Override
        public long expireAfterCreate(String key, LocalCacheData value, long currentTime) {
            // TimeUnit.toNanos caps at Long.MAX_VALUE rather than overflowing when ttl() is very
            // large.
            return TimeUnit.MILLISECONDS.toNanos(value.ttl());
        }

        @Override
        public long expireAfterUpdate(String key, LocalCacheData value, long currentTime, long currentDuration) {
            return TimeUnit.MILLISECONDS.toNanos(value.ttl());
        }

        @Override
        public long expireAfterRead(String key, LocalCacheData value, long currentTime, long currentDuration) {
            return TimeUnit.MILLISECONDS.toNanos(value.ttl());
        }
    }
}
