package cn.britelor.cache;

import cn.britelor.cache.common.ICachePrefixKey;

import lombok.NonNull;

/**
 * 统一缓存管理 简单实现
 *
 */
public interface ICache {

    /**
     * Default prefix that the CaffeineCache, JedisCache and RedissonCache builders use when the
     * caller supplies none. It holds no state and always returns an empty string.
     */
    ICachePrefixKey PREFIX_KEY = () -> "";

    /**
     * 判断key是否存在
     *
     * @param key key
     * @return boolean
     */
    boolean exist(@NonNull String key);

    /**
     * 获取key
     *
     * @param key key
     * @return Object
     */
    Object get(@NonNull String key);

    /**
     * 缓存数据
     *
     * @param key key
     * @param val value
     * @return boolean
     */
    boolean set(@NonNull String key, @NonNull Object val);

    /**
     * 缓存数据，并定义ttl
     *
     * @param key             key
     * @param val             value
     * @param cacheTimeMillis ttl 时间
     * @return boolean
     */
    boolean set(@NonNull String key, @NonNull Object val, @NonNull long cacheTimeMillis);

    /**
     * 删除缓存
     *
     * @param key key
     * @return boolean
     */
    boolean remove(@NonNull String key);
}
