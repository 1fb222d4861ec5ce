/*
 * Declares the operations both providers implement: plain values with optional lifetimes in
 * seconds, existence checks, deletion and expiry, and hashes mapping field names to values under a
 * key.
 */
package cn.britelor.cache.client.privider;

import java.util.Map;

import lombok.NonNull;

public interface ICache {
    boolean exists(@NonNull String key);

    Object get(@NonNull String key);

    boolean set(@NonNull String key, @NonNull Object val);

    boolean set(@NonNull String key, @NonNull Object val, long cacheTimeSeconds);

    boolean delete(@NonNull String key);

    void expire(@NonNull String key, long cacheTimeSeconds);

    boolean hset(@NonNull String key, @NonNull String field, @NonNull Object value);

    Object hget(@NonNull String key, @NonNull String field);

    Map<String, Object> hget(@NonNull String key);
}
