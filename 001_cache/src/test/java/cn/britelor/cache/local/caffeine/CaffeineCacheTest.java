/*
 * Tests the local CaffeineCache built through its Builder: the basic key operations, per-entry
 * expiry, and key prefixes that keep instances apart. It also checks that a null key is rejected.
 * One default-built instance is shared by the tests, which use distinct key names.
 */
package cn.britelor.cache.local.caffeine;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CaffeineCacheTest {
    private final CaffeineCache cache = CaffeineCache.Builder.build();

    @Test
    void setGetExistRemove() {
        assertTrue(cache.set("k", "v"));
        assertEquals("v", cache.get("k"));
        assertTrue(cache.exist("k"));
        assertTrue(cache.remove("k"));
        assertFalse(cache.exist("k"));
        assertNull(cache.get("k"));
    }

    @Test
    void ttlRunsOut() throws InterruptedException {
        assertTrue(cache.set("short", "v", 200));
        // This entry has a 60_000 TTL, so it shows that the sleep expires only the short entry.
        cache.set("long", "v", 60_000);
        assertEquals("v", cache.get("short"));
        Thread.sleep(400);
        assertNull(cache.get("short"));
        assertFalse(cache.exist("short"));
        assertEquals("v", cache.get("long"));
    }

    @Test
    void prefixesKeepKeysApart() {
        CaffeineCache a = CaffeineCache.Builder.build(() -> "a:");
        CaffeineCache b = CaffeineCache.Builder.build(() -> "b:");
        a.set("shared", "1");
        assertNull(b.get("shared"));
        assertFalse(b.exist("shared"));
        b.set("shared", "2");
        assertEquals("1", a.get("shared"));
        assertEquals("2", b.get("shared"));
        // The default-built cache finds a's value under the full key "a:shared". So the instances
        // share one store, and the prefix is only put in front of the key.
        assertEquals("1", cache.get("a:shared"));
    }

    @Test
    void nullKeyIsRefused() {
        assertThrows(NullPointerException.class, () -> cache.get(null));
    }
}
