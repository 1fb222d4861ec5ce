/*
 * Declares a functional interface whose single no-argument get returns a String, so a lambda can
 * implement it.
 */
package cn.britelor.cache;

@FunctionalInterface
public interface ICachePrefixKey {
    public String get();

}
