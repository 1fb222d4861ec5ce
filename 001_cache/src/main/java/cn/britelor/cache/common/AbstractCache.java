package cn.britelor.cache.common;

import lombok.NonNull;

/**
 * 缓存基类，给 key 加上前缀
 *
 */
public abstract class AbstractCache {
    private final ICachePrefixKey prefixKey;

    protected AbstractCache(@NonNull ICachePrefixKey prefixKey) {
        this.prefixKey = prefixKey;
    }

    /**
     * 带前缀的 key
     *
     * @param key key
     * @return 前缀 + key
     */
    protected String getRealKey(String key) {
        return prefixKey.get() + key;
    }
}
