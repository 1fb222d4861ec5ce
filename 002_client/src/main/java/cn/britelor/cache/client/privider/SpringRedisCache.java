/*
 * Implements ICache over Redis through a Spring StringRedisTemplate, applying keyFn to each key
 * before the call. Values and hash fields are written as String.valueOf text, so reads return
 * strings rather than the original objects. The two set methods catch exceptions and report false,
 * while the other methods let template errors propagate.
 */
package cn.britelor.cache.client.privider;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import lombok.NonNull;

import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.StringRedisTemplate;

public class SpringRedisCache implements ICache {
    private final StringRedisTemplate template;
    private final Function<String, String> keyFn;

    public SpringRedisCache(@NonNull StringRedisTemplate template, @NonNull Function<String, String> keyFn) {
        this.keyFn = keyFn;
        this.template = template;
    }

    @Override
    public void expire(String key, long cacheTimeSeconds) {
        String realKey = keyFn.apply(key);
        // Redis applies the lifetime in seconds only if the key exists, and it replaces any
        // earlier lifetime.
        template.expire(realKey, cacheTimeSeconds, TimeUnit.SECONDS);
    }

    @Override
    public boolean hset(String key, String field, Object value) {
        String realKey = keyFn.apply(key);
        HashOperations<String, String, Object> ops = template.opsForHash();
        // Stored in its String.valueOf form, as set does, since the template writes strings only.
        ops.put(realKey, field, String.valueOf(value));
        return true;
    }

    @Override
    public Object hget(String key, String field) {
        String realKey = keyFn.apply(key);
        HashOperations<String, String, Object> ops = template.opsForHash();
        return ops.get(realKey, field);
    }

    @Override
    public Map<String, Object> hget(String key) {
        String realKey = keyFn.apply(key);
        HashOperations<String, String, Object> ops = template.opsForHash();
        // Returns all fields of the hash as a map, and a missing key yields an empty map.
        return ops.entries(realKey);
    }

    @Override
    public boolean exists(@NonNull String key) {
        String realKey = keyFn.apply(key);
        Boolean bool = template.hasKey(realKey);
        // hasKey returns a Boolean that can be null, and null counts as absent.
        return null != bool && bool;
    }

    @Override
    public Object get(@NonNull String key) {
        String realKey = keyFn.apply(key);
        return template.opsForValue().get(realKey);
    }

    @Override
    public boolean set(@NonNull String key, @NonNull Object val) {
        try {
            String realKey = keyFn.apply(key);
            template.opsForValue().set(realKey, String.valueOf(val));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean set(@NonNull String key, @NonNull Object val, long cacheTimeSeconds) {
        try {
            String realKey = keyFn.apply(key);
            // Writes the value and its lifetime in one command, so the key never exists without
            // its expiry.
            template.opsForValue().set(realKey, String.valueOf(val), cacheTimeSeconds, TimeUnit.SECONDS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean delete(@NonNull String key) {
        String realKey = keyFn.apply(key);
        Boolean bool = template.delete(realKey);
        // True only when Redis reports that a key was removed, so deleting a missing key returns
        // false.
        return null != bool && bool;
    }
}
