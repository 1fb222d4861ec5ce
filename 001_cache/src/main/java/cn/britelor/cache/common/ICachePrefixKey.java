package cn.britelor.cache.common;

/**
 * 前缀 key
 *
 */
@FunctionalInterface
public interface ICachePrefixKey {
    /**
     * 缓存前缀
     *
     * @return 前缀
     */
    String get();
}
