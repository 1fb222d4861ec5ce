/*
 * Redis cache over a single Redisson client. Each call looks up a Redisson bucket or map named by
 * the getRealKey key and acts on it directly. The client is shared by all calls and built once in
 * the constructor with a string codec, so values and hash entries travel as strings.
 */
package cn.britelor.cache.remote.redisson;

import cn.britelor.cache.IRemoteCache;
import cn.britelor.cache.common.AbstractCache;
import cn.britelor.cache.common.ICachePrefixKey;
import cn.britelor.cache.common.RedisProperties;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

import org.redisson.Redisson;
import org.redisson.api.RBucket;
import org.redisson.api.RMap;
import org.redisson.api.RedissonClient;
import org.redisson.client.codec.StringCodec;
import org.redisson.config.Config;

public class RedissonCache extends AbstractCache implements IRemoteCache {
    private final RedissonClient client;

    @Override
    public void expire(String key, long cacheTimeMillis) {
        RBucket<String> bucket = client.getBucket(getRealKey(key));
        // Applies the ttl to the key itself, whatever type is stored under it, so it also works
        // for keys written by hset.
        bucket.expire(cacheTimeMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean hset(String key, String field, String value) {
        RMap<String, String> map = client.getMap(getRealKey(key));
        map.put(field, value);
        // Returns true whatever the previous value of the field was.
        return true;
    }

    @Override
    public String hget(String key, String field) {
        RMap<String, String> map = client.getMap(getRealKey(key));
        return map.get(field);
    }

    @Override
    public Map<String, String> hget(String key) {
        // Returns the live RMap, not a copy: each read or write through it goes to Redis, and a
        // missing key gives an empty map.
        return client.getMap(getRealKey(key));
    }

    /**
     * 创建者
     */
    public static class Builder {
        public static RedissonCache build(@NonNull RedisProperties redisProperties) {
            return new RedissonCache(redisProperties);
        }

        public static RedissonCache build(@NonNull RedisProperties redisProperties, @NonNull ICachePrefixKey prefixKey) {
            return new RedissonCache(redisProperties, prefixKey);
        }
    }

    private RedissonCache(@NonNull RedisProperties redisProperties) {
        this(redisProperties, PREFIX_KEY);
    }

    private RedissonCache(@NonNull RedisProperties redisProperties, @NonNull ICachePrefixKey prefixKey) {
        super(prefixKey);
        Config config = new Config();
        config.useSingleServer().setAddress("redis://"
                .concat(redisProperties.getHost())
                .concat(":")
                .concat(String.valueOf(redisProperties.getPort())))
                .setPassword(redisProperties.getPassword())
                .setDatabase(redisProperties.getDatabase());
        // Set before create so every bucket and map on this client uses it.
        config.setCodec(new StringCodec());
        client = Redisson.create(config);
    }

    @Override
    public boolean exist(@NonNull String key) {
        return client.getBucket(getRealKey(key)).isExists();
    }

    @Override
    public String get(@NonNull String key) {
        RBucket<String> bucket = client.getBucket(getRealKey(key));
        return bucket.get();
    }

    @Override
    public boolean set(@NonNull String key, @NonNull Object val) {
        // Unlike JedisCache, no reply is checked, so true means only that no exception was thrown.
        client.getBucket(getRealKey(key)).set(val);
        return true;
    }

    @Override
    public boolean set(@NonNull String key, @NonNull Object val, @NonNull long cacheTimeMillis) {
        // Keeps millisecond precision.
        client.getBucket(getRealKey(key)).set(val, cacheTimeMillis, TimeUnit.MILLISECONDS);
        return true;
    }

    @Override
    public boolean remove(@NonNull String key) {
        // Returns true even when no key was deleted.
        client.getKeys().delete(getRealKey(key));
        return true;
    }
}
