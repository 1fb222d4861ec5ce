/*
 * Activates the CacheClient facade once with the local backend and a key mapper that adds "app:".
 * The tests then check values, hashes, TTLs and expire, a concurrent hset race and the refusal of
 * a second activation. Activation is global and happens only once, so every test shares one
 * backend and uses its own key names.
 */
package cn.britelor.cache.client;

import static org.junit.jupiter.api.Assertions.*;

import cn.britelor.cache.client.exception.CacheClientException;
import cn.britelor.cache.client.privider.CaffeineCache;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CyclicBarrier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs in a JVM of its own: CacheClient.Init activates once per JVM.
 */
class CacheClientLocalTest {
    @BeforeAll
    static void activate() {
        // This must run before any test and only once, because a second activation throws.
        CacheClient.Init.activeLocal(k -> "app:" + k);
    }

    @Test
    void localBackend() throws InterruptedException {
        // getName reports the class name of the active backend.
        assertEquals(CaffeineCache.class.getName(), CacheClient.Init.getName());
        CacheClient.set("a", "1");
        assertTrue(CacheClient.exists("a"));
        assertEquals("1", CacheClient.get("a"));
        CacheClient.delete("a");
        assertFalse(CacheClient.exists("a"));
        assertNull(CacheClient.get("a"));

        assertTrue(CacheClient.hset("h", "f", "v"));
        assertEquals("v", CacheClient.hget("h", "f"));
        assertEquals(Map.of("f", "v"), CacheClient.hget("h"));
        CacheClient.set("plain", "x");
        // hset on a key that already holds a plain string returns false.
        assertFalse(CacheClient.hset("plain", "f", "v"));

        // These TTLs are in seconds: "later" is moved to 30 and must outlive the 1200 ms sleep,
        // while the 1-second entries must not.
        CacheClient.set("ttl", "1", 1);
        CacheClient.set("expired", "1");
        CacheClient.expire("expired", 1);
        CacheClient.set("later", "1", 1);
        CacheClient.expire("later", 30);
        Thread.sleep(1200);
        assertNull(CacheClient.get("ttl"));
        assertNull(CacheClient.get("expired"));
        assertEquals("1", CacheClient.get("later"));
    }

    @Test
    void concurrentHsetOnNewKeyKeepsBothFields() {
        // The barrier releases both threads together. Across 500 fresh keys, this tries to make
        // two hset calls race to create the same hash. Each key must end up with both fields.
        CyclicBarrier barrier = new CyclicBarrier(2);
        for (int i = 0; i < 500; i++) {
            String key = "race" + i;
            CompletableFuture<?> other = CompletableFuture.runAsync(() -> hsetAfter(barrier, key, "a"));
            hsetAfter(barrier, key, "b");
            other.join();
            assertEquals(2, CacheClient.hget(key).size(), key);
        }
    }

    /**
     * Waits at the barrier and then writes field as both name and value. Barrier failures are
     * wrapped so they fail the test.
     */
    private static void hsetAfter(CyclicBarrier barrier, String key, String field) {
        try {
            barrier.await();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        CacheClient.hset(key, field, field);
    }

    @Test
    void secondActivationThrows() {
        assertThrows(CacheClientException.class, () -> CacheClient.Init.activeLocal(k -> k));
    }
}
