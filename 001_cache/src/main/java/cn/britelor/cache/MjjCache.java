package cn.britelor.cache;

import cn.britelor.cache.local.LocalCache;

public enum MjjCache {
    /**
     * No constants, so the enum only holds static state and cannot be instantiated.
     */
    ;
    private static final ICache<Object> Local = new LocalCache();

}
