/*
 * Runs one test body against the Jedis, Redisson and Spring Redis backends. Each argument set
 * holds a prefix, a cache built with that prefix and a plain cache of the same backend. The plain
 * cache reads raw keys to show where the prefixed cache really stores values. The body covers
 * values, hashes, TTLs and expire, all against a live Redis.
 */
package cn.britelor.cache.remote;

import static org.junit.jupiter.api.Assertions.*;

import cn.britelor.cache.IRemoteCache;
import cn.britelor.cache.common.RedisProperties;
import cn.britelor.cache.remote.jedis.JedisCache;
import cn.britelor.cache.remote.redisson.RedissonCache;
import cn.britelor.cache.remote.springredis.SpringRedisCache;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * One body run on each IRemoteCache backend against Redis at RedisProperties' default address.
 */
class RemoteCacheTest {
    /**
     * Builds one Lettuce-backed StringRedisTemplate for the Spring backend and one random run
     * prefix. Each backend adds its own suffix to that prefix, so the three runs never share keys.
     */
    static Stream<Arguments> caches() {
        RedisProperties properties = new RedisProperties();
        LettuceConnectionFactory factory = new LettuceConnectionFactory(
                new RedisStandaloneConfiguration(properties.getHost(), properties.getPort()));
        // A factory used outside a Spring container must be initialised by hand before the
        // template can get connections.
        factory.afterPropertiesSet();
        StringRedisTemplate template = new StringRedisTemplate(factory);
        String run = "test:" + UUID.randomUUID() + ":";
        return Stream.of(
                Arguments.of(run + "jedis:", JedisCache.Builder.build(properties, () -> run + "jedis:"),
                        JedisCache.Builder.build(properties)),
                Arguments.of(run + "redisson:", RedissonCache.Builder.build(properties, () -> run + "redisson:"),
                        RedissonCache.Builder.build(properties)),
                Arguments.of(run + "spring:", SpringRedisCache.Builder.build(template, () -> run + "spring:"),
                        SpringRedisCache.Builder.build(template)));
    }

    /**
     * Each invocation gets the prefix, the prefixed cache and the matching plain cache from
     * caches().
     */
    @ParameterizedTest
    @MethodSource("caches")
    void remoteCalls(String prefix, IRemoteCache cache, IRemoteCache plain) throws InterruptedException {
        assertTrue(cache.set("k", "v"));
        assertEquals("v", cache.get("k"));
        assertTrue(cache.exist("k"));
        // The plain cache finds the value only under prefix + "k" and not under the bare "k".
        assertEquals("v", plain.get(prefix + "k"));
        assertNull(plain.get("k"));
        assertTrue(cache.remove("k"));
        assertFalse(cache.exist("k"));
        assertNull(cache.get("k"));
        // The integer 5 is stored and read back as the string "5".
        assertTrue(cache.set("n", 5));
        assertEquals("5", cache.get("n"));
        cache.remove("n");

        assertTrue(cache.hset("h", "f", "1"));
        cache.hset("h", "g", "2");
        assertEquals("1", cache.hget("h", "f"));
        // Copying into a HashMap makes the comparison depend only on entries, not on the map type
        // the backend returns.
        assertEquals(Map.of("f", "1", "g", "2"), new HashMap<>(cache.hget("h")));

        assertTrue(cache.set("ttl", "v", 1000));
        assertTrue(cache.set("short", "v", 500));
        assertEquals("v", cache.get("short"));
        cache.set("expired", "v");
        cache.expire("expired", 500);
        assertTrue(cache.exist("expired"));
        // The hash gets a 60_000 expiry, so unlike the 500 and 1000 ones it outlives the sleep and
        // can still be read below.
        cache.expire("h", 60_000);
        // 1500 ms exceeds the longest short TTL here, which is 1000.
        Thread.sleep(1500);
        assertFalse(cache.exist("ttl"));
        assertFalse(cache.exist("short"));
        assertFalse(cache.exist("expired"));
        assertEquals("1", cache.hget("h", "f"));
        cache.remove("h");
    }
}
