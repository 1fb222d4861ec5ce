/*
 * Stores values in Redis through Redisson buckets. Each key is the prefix followed by the caller's
 * key, and the one-argument constructor uses an empty prefix, so keys pass through unchanged.
 */
package cn.britelor.cache.redisson;

import cn.britelor.cache.ICache;

import java.util.concurrent.TimeUnit;

import org.redisson.api.RBucket;
import org.redisson.api.RedissonClient;

public class MjjRedissonCache implements ICache {
    private final RedissonClient client;
    private final String prefix;

    public MjjRedissonCache(RedissonClient client) {
        this(client, "");
    }

    public MjjRedissonCache(RedissonClient client, String prefix) {
        this.client = client;
        this.prefix=prefix;
    }

    @Override
    public boolean exist(String key) {
        return client.getBucket(prefix.concat(key)).isExists();
    }

    @Override
    public String get(String key) {
        RBucket<String> bucket = client.getBucket(prefix.concat(key));
        return bucket.get();
    }

    @Override
    public boolean set(String key, Object val) {
        // This call gives the key no expiry.
        client.getBucket(prefix.concat(key)).set(val);
        return true;
    }

    @Override
    public boolean set(String key, Object val, long cacheTimeMillis) {
        // Redis keeps the value for the given span in milliseconds.
        client.getBucket(prefix.concat(key)).set(val, cacheTimeMillis, TimeUnit.MILLISECONDS);
        return true;
    }

    @Override
    public boolean remove(String key) {
        // The count of deleted keys is ignored, so the result is true even when the key is absent.
        client.getKeys().delete(prefix.concat(key));
        return true;
    }
}
