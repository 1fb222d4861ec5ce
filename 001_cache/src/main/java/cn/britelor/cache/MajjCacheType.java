/*
 * Enumerates five constant cache kinds: Map, Caffeine, Jedis, Redisson and WebRequest.
 */
package cn.britelor.cache;

public enum MajjCacheType {
    Map,Caffeine,Jedis,Redisson,WebRequest
}
