/*
 * Marker subtype of ICache that adds no methods; CaffeineCache implements it.
 */
package cn.britelor.cache;

public interface ILocalCache extends ICache {
}
