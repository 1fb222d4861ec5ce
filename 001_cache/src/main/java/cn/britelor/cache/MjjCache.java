/*
 * Enum with no constants that holds one private, statically built local ICache.
 */
package cn.britelor.cache;

import cn.britelor.cache.local.caffeine.CaffeineCache;

public enum MjjCache {
    ;
    private static final ICache Local = CaffeineCache.Builder.build();

}
