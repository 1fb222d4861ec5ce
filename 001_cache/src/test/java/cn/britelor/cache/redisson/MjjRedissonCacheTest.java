/*
 * Runs MjjRedissonCache against Redis at RedisProperties' default host and port, through a
 * RedissonClient created by the test. A random prefix isolates the keys of each run. The client is
 * shut down in finally, so a failed assertion still releases the connection.
 */
package cn.britelor.cache.redisson;

import static org.junit.jupiter.api.Assertions.*;

import cn.britelor.cache.common.RedisProperties;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;

class MjjRedissonCacheTest {
    @Test
    void callerClient() throws InterruptedException {
        RedisProperties properties = new RedisProperties();
        Config config = new Config();
        config.useSingleServer().setAddress("redis://" + properties.getHost() + ":" + properties.getPort());
        RedissonClient client = Redisson.create(config);
        try {
            // A UUID in the prefix keeps repeated or parallel runs from touching each other's
            // keys.
            String prefix = "test:" + UUID.randomUUID() + ":";
            MjjRedissonCache cache = new MjjRedissonCache(client, prefix);
            assertTrue(cache.set("k", "v"));
            assertEquals("v", cache.get("k"));
            assertTrue(cache.exist("k"));
            // An instance built without a prefix reads the same value by the full prefixed key,
            // which shows the stored key is prefix + key.
            assertEquals("v", new MjjRedissonCache(client).get(prefix + "k"));
            assertTrue(cache.remove("k"));
            assertFalse(cache.exist("k"));

            // A TTL of 300 against a 600 ms sleep leaves margin for the key to expire.
            cache.set("ttl", "v", 300);
            Thread.sleep(600);
            assertNull(cache.get("ttl"));
        } finally {
            client.shutdown();
        }
    }
}
