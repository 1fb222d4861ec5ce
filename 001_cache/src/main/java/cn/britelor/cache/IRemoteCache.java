package cn.britelor.cache;

import java.util.Map;

/**
 * Remote caches add key expiry and string hash fields: hget(key, field) reads one field, hget(key)
 * reads all.
 */
public interface IRemoteCache extends ICache {
    /**
     * 设置过期时间
     *
     * @param key             key
     * @param cacheTimeMillis time
     */
    void expire(String key, long cacheTimeMillis);

    /**
     * 存储 map
     *
     * @param key   key
     * @param field field
     * @param value value
     * @return boolean
     */
    boolean hset(String key, String field, String value);

    /**
     * 获取 map 的某个字段的值
     *
     * @param key   key
     * @param field field
     * @return string
     */
    String hget(String key, String field);

    /**
     * 获取 map 的所有数据
     *
     * @param key key
     * @return map
     */
    Map<String, String> hget(String key);

}
