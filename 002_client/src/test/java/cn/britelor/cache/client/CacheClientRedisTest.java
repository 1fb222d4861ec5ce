/*
 * Activates CacheClient with the Spring Redis backend on a Lettuce template at localhost:6379,
 * using a random key prefix. It then checks values, hashes and TTLs, reading one key straight
 * through the template to confirm the mapper was applied. Since activation happens once per JVM,
 * all the checks run in this one test.
 */
package cn.britelor.cache.client;

import static org.junit.jupiter.api.Assertions.*;

import cn.britelor.cache.client.privider.SpringRedisCache;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Runs in a JVM of its own, against Redis at localhost:6379.
 */
class CacheClientRedisTest {
    @Test
    void redisBackend() throws InterruptedException {
        // The factory is created outside a container, so afterPropertiesSet must run before the
        // template uses it.
        LettuceConnectionFactory factory = new LettuceConnectionFactory("localhost", 6379);
        factory.afterPropertiesSet();
        StringRedisTemplate template = new StringRedisTemplate(factory);
        String prefix = "test:" + UUID.randomUUID() + ":";
        CacheClient.Init.activeRedis(template, k -> prefix + k);
        assertEquals(SpringRedisCache.class.getName(), CacheClient.Init.getName());

        CacheClient.set("a", "1");
        assertTrue(CacheClient.exists("a"));
        assertEquals("1", CacheClient.get("a"));
        // Reading prefix + "a" directly through the template proves the key mapper is applied
        // before the write.
        assertEquals("1", template.opsForValue().get(prefix + "a"));
        CacheClient.delete("a");
        assertFalse(CacheClient.exists("a"));

        assertTrue(CacheClient.hset("h", "f", "v"));
        assertEquals("v", CacheClient.hget("h", "f"));
        assertEquals(Map.of("f", "v"), CacheClient.hget("h"));
        // An integer field value is stored and read back as the string "5".
        assertTrue(CacheClient.hset("n", "f", 5));
        assertEquals("5", CacheClient.hget("n", "f"));
        CacheClient.delete("n");

        CacheClient.set("ttl", "1", 1);
        CacheClient.set("expired", "1");
        CacheClient.expire("expired", 1);
        // The hash gets a 30-second expiry, which outlives the 1500 ms sleep, while the 1-second
        // keys expire during it.
        CacheClient.expire("h", 30);
        Thread.sleep(1500);
        assertNull(CacheClient.get("ttl"));
        assertFalse(CacheClient.exists("expired"));
        assertEquals("v", CacheClient.hget("h", "f"));
        CacheClient.delete("h");
    }
}
