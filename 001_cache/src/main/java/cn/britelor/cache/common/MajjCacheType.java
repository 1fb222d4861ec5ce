package cn.britelor.cache.common;

/**
 * Backend kinds; only WebRequest is documented as http-only.
 */
public enum MajjCacheType {
    Map,
    Caffeine,
    Jedis,
    Redisson,
    /**
     * 仅限 http 缓存
     */
    WebRequest
}
