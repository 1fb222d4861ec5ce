/*
 * Keeps cache entries in process memory with Caffeine, wrapping each value in LocalCacheData,
 * which carries an absolute deadline in epoch milliseconds. LocalCacheExpiry reads that deadline
 * whenever Caffeine creates, updates or reads an entry, so the stored deadline alone decides when
 * an entry disappears. Every public method first maps the caller's key through keyFn. A hash is
 * stored as one mutable map inside a single entry, and the hset and hget methods work on that map
 * directly.
 */
package cn.britelor.cache.client.privider;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.Expiry;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import lombok.NonNull;

public class CaffeineCache implements ICache {
    /**
     * Static, so every CaffeineCache instance shares one store, and only keyFn can keep their keys
     * apart.
     */
    private final static Cache<String, LocalCacheData> CACHE = Caffeine.newBuilder().expireAfter(new LocalCacheExpiry()).build();
    private final Function<String, String> keyFn;

    public CaffeineCache(@NonNull Function<String, String> keyFn) {
        this.keyFn = keyFn;
    }

    @Override
    public boolean exists(@NonNull String key) {
        String realKey = keyFn.apply(key);
        // Caffeine returns null both for absent entries and for entries already past their
        // deadline, so both count as missing.
        return CACHE.getIfPresent(realKey) != null;
    }

    @Override
    public Object get(@NonNull String key) {
        String realKey = keyFn.apply(key);
        LocalCacheData cacheObject = CACHE.getIfPresent(realKey);
        return cacheObject == null ? null : cacheObject.getVal();
    }

    @Override
    public boolean set(@NonNull String key, @NonNull Object val) {
        try {
            String realKey = keyFn.apply(key);
            // A deadline of Long.MAX_VALUE means no expiry: ttl is then almost Long.MAX_VALUE
            // milliseconds, and toNanos saturates that to Long.MAX_VALUE nanoseconds.
            CACHE.put(realKey, new LocalCacheData(realKey, val, Long.MAX_VALUE));
            return true;
        } catch (Exception e) {
            // Any exception from keyFn or Caffeine becomes false here instead of propagating.
            return false;
        }
    }

    @Override
    public boolean set(@NonNull String key, @NonNull Object val, long cacheTimeSeconds) {
        try {
            String realKey = keyFn.apply(key);
            // Example: cacheTimeSeconds 60 at a clock of 1,000,000 ms gives a deadline of
            // 1,060,000, so a read at 1,010,000 leaves a ttl of 50,000 ms.
            CACHE.put(realKey, new LocalCacheData(realKey, val, System.currentTimeMillis() + (cacheTimeSeconds * 1000L)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean delete(@NonNull String key) {
        String realKey = keyFn.apply(key);
        CACHE.invalidate(realKey);
        // Returns true whether or not the key was present.
        return true;
    }

    @Override
    public void expire(@NonNull String key, long cacheTimeSeconds) {
        String realKey = keyFn.apply(key);
        LocalCacheData cacheObject = CACHE.getIfPresent(realKey);
        if (Objects.nonNull(cacheObject)) {
            // The entry is put back with its new deadline, so Caffeine recomputes its expiry at
            // once through expireAfterUpdate. A missing key is a no-op.
            cacheObject.setTimeoutTime(System.currentTimeMillis() + (cacheTimeSeconds * 1000L));
            CACHE.put(realKey, cacheObject);
        }
    }

    @Override
    public boolean hset(@NonNull String key, @NonNull String field, @NonNull Object value) {
        String realKey = keyFn.apply(key);
        LocalCacheData cacheObject = CACHE.getIfPresent(realKey);
        if (Objects.isNull(cacheObject)) {
            // A new hash never expires. A ConcurrentHashMap is used because later fields are added
            // in place from any thread. If another thread stored the key meanwhile, putIfAbsent
            // keeps that entry and the field goes through the existing-entry path instead.
            synchronized (CaffeineCache.class) {
                Map<String, Object> map = new ConcurrentHashMap<>(16);
                map.put(field, value);
                if (CACHE.asMap().putIfAbsent(realKey, new LocalCacheData(realKey, map, Long.MAX_VALUE)) != null) {
                    return hset(key, field, value);
                }
            }
            return true;
        } else {
            Object val = cacheObject.getVal();
            // The field is added to the stored map in place without a put, so the entry keeps its
            // deadline. If the key holds a value that is not a map, hset returns false and leaves
            // that value unchanged.
            if (val instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) cacheObject.getVal();
                map.put(field, value);
                return true;
            }
        }
        return false;
    }

    @Override
    public Object hget(@NonNull String key, @NonNull String field) {
        String realKey = keyFn.apply(key);
        LocalCacheData cacheObject = CACHE.getIfPresent(realKey);
        if (Objects.nonNull(cacheObject)) {
            Object val = cacheObject.getVal();
            if (val instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) cacheObject.getVal();
                return map.get(field);
            }
        }
        return null;
    }

    @Override
    public Map<String, Object> hget(@NonNull String key) {
        String realKey = keyFn.apply(key);
        LocalCacheData cacheObject = CACHE.getIfPresent(realKey);
        if (Objects.nonNull(cacheObject)) {
            Object val = cacheObject.getVal();
            if (val instanceof Map) {
                // The live stored map is returned, not a copy, so changes the caller makes show up
                // in later hget calls.
                return (Map<String, Object>) val;
            }
        }
        return null;
    }

    /**
     * timeoutTime is an absolute deadline in epoch milliseconds, and ttl gives the time left,
     * which turns negative once the deadline has passed.
     */
    private static class LocalCacheData {
        private String key;
        private Object val;
        private long timeoutTime;

        public LocalCacheData() {
        }

        public LocalCacheData(String key, Object val, long timeoutTime) {
            this.key = key;
            this.val = val;
            this.timeoutTime = timeoutTime;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Object getVal() {
            return val;
        }

        public void setVal(Object val) {
            this.val = val;
        }

        public long getTimeoutTime() {
            return timeoutTime;
        }

        public void setTimeoutTime(long timeoutTime) {
            this.timeoutTime = timeoutTime;
        }

        public long ttl() {
            return timeoutTime - System.currentTimeMillis();
        }
    }

    /**
     * Each callback returns the time left until the stored deadline, so reads never extend an
     * entry. Only a new timeoutTime, written by set or expire, moves the deadline. Example: a
     * deadline 50,000 ms away yields 50,000,000,000 ns.
     */
    private static class LocalCacheExpiry implements Expiry<String, LocalCacheData> {
        @Override
        public long expireAfterCreate(@NonNull String key, LocalCacheData value, long currentTime) {
            return TimeUnit.MILLISECONDS.toNanos(value.ttl());
        }

        @Override
        public long expireAfterUpdate(@NonNull String key, LocalCacheData value, long currentTime, long currentDuration) {
            return TimeUnit.MILLISECONDS.toNanos(value.ttl());
        }

        @Override
        public long expireAfterRead(@NonNull String key, LocalCacheData value, long currentTime, long currentDuration) {
            return TimeUnit.MILLISECONDS.toNanos(value.ttl());
        }
    }
}
