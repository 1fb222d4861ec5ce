package cn.britelor.cache.example;

import cn.britelor.cache.client.CacheClient;
import cn.britelor.cache.common.RedisProperties;
import cn.britelor.cache.local.caffeine.CaffeineCache;
import cn.britelor.cache.remote.jedis.JedisCache;

/**
 * Writes a few values through a local cache, a Jedis cache on Redis at localhost:6379 and the
 * CacheClient facade, then reads them back.
 */
public class Example {
    public static void main(String[] args) {
        CaffeineCache local = CaffeineCache.Builder.build(() -> "example:");
        local.set("greeting", "hello");
        System.out.println("local greeting = " + local.get("greeting"));

        JedisCache jedis = JedisCache.Builder.build(new RedisProperties(), () -> "example:");
        jedis.set("city", "Hangzhou", 60_000);
        jedis.hset("user", "name", "Li");
        System.out.println("redis city = " + jedis.get("city") + ", user = " + jedis.hget("user"));

        CacheClient.Init.activeLocal(key -> "example:" + key);
        CacheClient.set("count", "3");
        CacheClient.hset("order", "id", 42);
        System.out.println(CacheClient.Init.getName() + " count = " + CacheClient.get("count")
                + ", order id = " + CacheClient.hget("order", "id"));
    }
}
