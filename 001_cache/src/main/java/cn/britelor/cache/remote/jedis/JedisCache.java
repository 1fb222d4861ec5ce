/*
 * Redis cache over a Jedis connection pool. Every operation maps the key with getRealKey, borrows
 * a connection from getResource, runs one command and hands the connection back through
 * returnResource in a finally block, so a failing command still releases it. Plain values are
 * written as strings and get returns them as String. The hash methods work on Redis hashes under
 * the same mapped keys.
 */
package cn.britelor.cache.remote.jedis;

import cn.britelor.cache.IRemoteCache;
import cn.britelor.cache.common.AbstractCache;
import cn.britelor.cache.common.ICachePrefixKey;
import cn.britelor.cache.common.RedisProperties;

import java.util.Map;

import lombok.NonNull;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

public class JedisCache extends AbstractCache implements IRemoteCache {
    /**
     * Built once in the constructor and shared by all calls; each Jedis taken from it must be
     * closed after use.
     */
    private JedisPool jedisPool;

    @Override
    public void expire(String key, long cacheTimeMillis) {
        key = getRealKey(key);
        Jedis jedis = null;
        try {
            jedis = getResource();
            // Milliseconds are passed as they are, so a ttl under one second is kept.
            jedis.pexpire(key, cacheTimeMillis);
        } finally {
            returnResource(jedis);
        }
    }

    @Override
    public boolean hset(String key, String field, String value) {
        key = getRealKey(key);
        Jedis jedis = null;
        try {
            jedis = getResource();
            // Returns true whatever Redis replies, including when the field already existed and
            // was overwritten.
            jedis.hset(key, field, value);
            return true;
        } finally {
            returnResource(jedis);
        }
    }

    @Override
    public String hget(String key, String field) {
        key = getRealKey(key);
        Jedis jedis = null;
        try {
            jedis = getResource();
            // Null when either the key or the field is missing.
            return jedis.hget(key, field);
        } finally {
            returnResource(jedis);
        }
    }

    @Override
    public Map<String, String> hget(String key) {
        key = getRealKey(key);
        Jedis jedis = null;
        try {
            jedis = getResource();
            // Redis answers a missing key with an empty hash, so an absent key yields an empty map
            // rather than null.
            return jedis.hgetAll(key);
        } finally {
            returnResource(jedis);
        }
    }

    /**
     * 创建者
     */
    public static class Builder {
        public static JedisCache build(@NonNull RedisProperties redisProperties) {
            return new JedisCache(redisProperties);
        }

        public static JedisCache build(@NonNull RedisProperties redisProperties, @NonNull ICachePrefixKey prefixKey) {
            return new JedisCache(redisProperties, prefixKey);
        }
    }

    private JedisCache(@NonNull RedisProperties redisProperties) {
        this(redisProperties, PREFIX_KEY);
    }

    private JedisCache(@NonNull RedisProperties redisProperties, @NonNull ICachePrefixKey prefixKey) {
        super(prefixKey);
        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
        // The timeout is Jedis' default, 2000 ms; pool sizing uses JedisPoolConfig defaults.
        jedisPool = new JedisPool(jedisPoolConfig,
                redisProperties.getHost(),
                redisProperties.getPort(),
                Protocol.DEFAULT_TIMEOUT,
                redisProperties.getPassword(),
                redisProperties.getDatabase());
    }

    @Override
    public boolean exist(@NonNull String key) {
        key = getRealKey(key);
        Jedis jedis = null;
        try {
            jedis = getResource();
            // True only while the key exists in Redis; a key whose ttl has run out counts as
            // absent.
            return jedis.exists(key);
        } finally {
            returnResource(jedis);
        }
    }

    /**
     * Narrows the return type to String, since Redis holds every value written by set as a string.
     */
    @Override
    public String get(@NonNull String key) {
        key = getRealKey(key);
        Jedis jedis = null;
        try {
            jedis = getResource();
            return jedis.get(key);
        } finally {
            returnResource(jedis);
        }
    }

    @Override
    public boolean set(@NonNull String key, @NonNull Object val) {
        key = getRealKey(key);
        Jedis jedis = null;
        try {
            jedis = getResource();
            // val is stored in its String.valueOf form. True only when Redis replies OK.
            return "OK".equalsIgnoreCase(jedis.set(key, String.valueOf(val)));
        } finally {
            returnResource(jedis);
        }
    }

    @Override
    public boolean set(@NonNull String key, @NonNull Object val, @NonNull long cacheTimeMillis) {
        key = getRealKey(key);
        Jedis jedis = null;
        try {
            jedis = getResource();
            // Same millisecond ttl as expire.
            return "OK".equalsIgnoreCase(jedis.psetex(key, cacheTimeMillis, String.valueOf(val)));
        } finally {
            returnResource(jedis);
        }
    }

    @Override
    public boolean remove(@NonNull String key) {
        key = getRealKey(key);
        Jedis jedis = null;
        try {
            jedis = getResource();
            // DEL returns the number of keys removed, so 1 gives true and 0 (key not there) gives
            // false.
            return 1 <= jedis.del(key);
        } finally {
            returnResource(jedis);
        }
    }

    public Jedis getResource() {
        // Public so callers can run other commands, but each Jedis taken here must be handed to
        // returnResource.
        return jedisPool.getResource();
    }

    public void returnResource(Jedis jedis) {
        // Null when getResource itself threw before assignment. Closing a pooled Jedis returns it
        // to the pool instead of ending the connection.
        if (jedis != null) {
            jedis.close();
        }
    }

}
