/*
 * Adapts Spring's StringRedisTemplate to the remote cache interface, storing plain values and hash
 * fields in Redis. Every operation first turns the caller's key into a prefixed real key via
 * getRealKey, then issues one template call. Values are stored as their String.valueOf text, so
 * get hands back a String even when another object was stored. Instances come only from the nested
 * Builder, which falls back to the default PREFIX_KEY when no prefix is given.
 */
package cn.britelor.cache.remote.springredis;

import cn.britelor.cache.IRemoteCache;
import cn.britelor.cache.common.AbstractCache;
import cn.britelor.cache.common.ICachePrefixKey;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.StringRedisTemplate;

public class SpringRedisCache extends AbstractCache implements IRemoteCache {

    /**
     * Shared by every operation; it treats keys, values and hash fields as strings, which is why
     * the hash operations are typed String throughout.
     */
    private final StringRedisTemplate template;

    public static class Builder {
        public static SpringRedisCache build(@NonNull final StringRedisTemplate template) {
            return new SpringRedisCache(template);
        }

        public static SpringRedisCache build(@NonNull final StringRedisTemplate template, @NonNull final ICachePrefixKey prefixKey) {
            return new SpringRedisCache(template, prefixKey);
        }
    }

    private SpringRedisCache(StringRedisTemplate template) {
        this(template, PREFIX_KEY);
    }

    private SpringRedisCache(final StringRedisTemplate template, final ICachePrefixKey prefixKey) {
        super(prefixKey);
        this.template = template;
    }

    @Override
    public boolean exist(@NonNull final String key) {
        final String realKey = getRealKey(key);
        final Boolean bool = this.template.hasKey(realKey);
        // A null reply is read as false instead of being unboxed, which would throw.
        return null != bool && bool;
    }

    @Override
    public Object get(@NonNull final String key) {
        final String realKey = getRealKey(key);
        return this.template.opsForValue().get(realKey);
    }

    @Override
    public boolean set(@NonNull final String key, @NonNull final Object val) {
        // Any failure is reported as false rather than thrown; unlike this, exist and get let
        // exceptions propagate.
        try {
            final String realKey = getRealKey(key);
            this.template.opsForValue().set(realKey, String.valueOf(val));
        } catch (final Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean set(@NonNull final String key, @NonNull final Object val, @NonNull final long cacheTimeMillis) {
        try {
            final String realKey = getRealKey(key);
            // The time to live is in milliseconds, so 1500 expires the entry after 1.5 seconds.
            this.template.opsForValue().set(realKey, String.valueOf(val), cacheTimeMillis, TimeUnit.MILLISECONDS);
        } catch (final Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean remove(@NonNull final String key) {
        final String realKey = getRealKey(key);
        final Boolean bool = this.template.delete(realKey);
        // False covers both a null reply and a key that did not exist.
        return null != bool && bool;
    }

    @Override
    public void expire(final String key, final long cacheTimeMillis) {
        final String realKey = getRealKey(key);
        // The template's result is dropped, so callers cannot tell whether a key was there to
        // expire.
        this.template.expire(realKey, cacheTimeMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean hset(final String key, final String field, final String value) {
        final String realKey = getRealKey(key);
        final HashOperations<String, String, String> ops = this.template.opsForHash();
        ops.put(realKey, field, value);
        // True is returned unconditionally; errors from put surface as exceptions, not as false.
        return true;
    }

    @Override
    public String hget(final String key, final String field) {
        final String realKey = getRealKey(key);
        final HashOperations<String, String, String> ops = this.template.opsForHash();
        // Null when either the key or the field is absent.
        return ops.get(realKey, field);
    }

    @Override
    public Map<String, String> hget(final String key) {
        final String realKey = getRealKey(key);
        final HashOperations<String, String, String> ops = this.template.opsForHash();
        // An absent key yields an empty map.
        return ops.entries(realKey);
    }

}
