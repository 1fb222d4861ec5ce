/*
 * Checks the caffeine-package cache: set, get, exist and remove on one key, a blank key that reads
 * back as null, and expiry after a TTL.
 */
package cn.britelor.cache.caffeine;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CaffeineCacheTest {
    @Test
    void olderLocalCache() throws InterruptedException {
        CaffeineCache cache = new CaffeineCache();
        assertTrue(cache.set("old", "v"));
        assertEquals("v", cache.get("old"));
        assertTrue(cache.exist("old"));
        assertTrue(cache.remove("old"));
        assertNull(cache.get("old"));

        cache.set(" ", "blank");
        assertNull(cache.get(" "));

        // The TTL of 200 is well under the 400 ms sleep, so the entry must be gone afterwards.
        cache.set("short", "v", 200);
        Thread.sleep(400);
        assertFalse(cache.exist("short"));
    }
}
