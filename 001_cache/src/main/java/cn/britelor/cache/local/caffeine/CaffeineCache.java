/*
 * In-process cache on a single Caffeine store, where each entry expires on its own ttl. Every
 * write wraps the value in LocalCacheData with an absolute expiry time. The nested
 * LocalCacheExpiry turns that data's ttl() into Caffeine's per-entry duration. Reads unwrap the
 * value again, and every key goes through getRealKey from AbstractCache before any lookup.
 */
package cn.britelor.cache.local.caffeine;

import cn.britelor.cache.ICache;
import cn.britelor.cache.ILocalCache;
import cn.britelor.cache.common.AbstractCache;
import cn.britelor.cache.common.ICachePrefixKey;
import cn.britelor.cache.common.LocalCacheData;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.Expiry;

import java.util.concurrent.TimeUnit;

import lombok.NonNull;

public class CaffeineCache extends AbstractCache implements ILocalCache {

    /**
     * Static, so every CaffeineCache instance shares this one store; entries are told apart only
     * by the keys getRealKey produces.
     */
    private static final Cache<String, LocalCacheData> cache;

    static {
        cache = Caffeine.newBuilder()
                .expireAfter(new LocalCacheExpiry())
                .build();
    }

    /**
     * 创建者
     */
    public static class Builder {
        public static CaffeineCache build() {
            return new CaffeineCache(ICache.PREFIX_KEY);
        }

        public static CaffeineCache build(@NonNull ICachePrefixKey prefixKey) {
            return new CaffeineCache(prefixKey);
        }
    }

    private CaffeineCache(@NonNull ICachePrefixKey prefixKey) {
        super(prefixKey);
    }

    @Override
    public boolean exist(@NonNull String key) {
        return cache.getIfPresent(getRealKey(key)) != null;
    }

    @Override
    public Object get(@NonNull String key) {
        LocalCacheData cacheObject = cache.getIfPresent(getRealKey(key));
        return cacheObject == null ? null : cacheObject.getVal();
    }

    @Override
    public boolean set(@NonNull String key, @NonNull Object val) {
        // With no ttl given, the ttl is picked so that now plus ttl lands at about Long.MAX_VALUE,
        // the latest time a long can hold.
        return set(key, val, Long.MAX_VALUE - System.currentTimeMillis());
    }

    @Override
    public boolean set(@NonNull String key, @NonNull Object val, @NonNull long cacheTimeMillis) {
        try {
            // The data keeps the caller's key, not the real key. The expiry is absolute: now 1000
            // with ttl 500 gives 1500.
            cache.put(getRealKey(key), new LocalCacheData(key, val, System.currentTimeMillis() + cacheTimeMillis));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean remove(@NonNull String key) {
        // Returns true whether or not the key was present.
        cache.invalidate(getRealKey(key));
        return true;
    }

    /**
     * 根据缓存数据的 ttl 计算过期时间
     */
    private static class LocalCacheExpiry implements Expiry<String, LocalCacheData> {
        @Override
        public long expireAfterCreate(String key, LocalCacheData value, long currentTime) {
            // Caffeine expects nanoseconds, so a ttl() of 1500 ms becomes 1,500,000,000 ns.
            return TimeUnit.MILLISECONDS.toNanos(value.ttl());
        }

        @Override
        public long expireAfterUpdate(String key, LocalCacheData value, long currentTime, long currentDuration) {
            return TimeUnit.MILLISECONDS.toNanos(value.ttl());
        }

        @Override
        public long expireAfterRead(String key, LocalCacheData value, long currentTime, long currentDuration) {
            // Reads also reset the duration, so after each read the entry lives for whatever ttl()
            // reports at that moment.
            return TimeUnit.MILLISECONDS.toNanos(value.ttl());
        }
    }
}
