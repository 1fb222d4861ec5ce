/*
 * Exposes one process-wide cache through static methods that forward each call to the single
 * ICache held by Init. Init must be activated once before any other call, either with activeLocal
 * for an in-memory Caffeine store or with activeRedis for a Spring Redis store. Until then
 * Init.instance is null, and each forwarding method throws a NullPointerException. Both activators
 * take a key function, which the provider applies to every key before using it.
 */
package cn.britelor.cache.client;

import cn.britelor.cache.client.exception.CacheClientException;
import cn.britelor.cache.client.privider.CaffeineCache;
import cn.britelor.cache.client.privider.ICache;
import cn.britelor.cache.client.privider.SpringRedisCache;

import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import lombok.NonNull;

import org.springframework.data.redis.core.StringRedisTemplate;

public class CacheClient {
    public static boolean exists(@NonNull String key) {
        return Init.instance.exists(key);
    }

    public static Object get(@NonNull String key) {
        return Init.instance.get(key);
    }

    public static void set(@NonNull String key, @NonNull String val) {
        Init.instance.set(key, val);
    }

    /**
     * cacheTimeSeconds is a lifetime counted from now, and each provider turns it into its own
     * kind of deadline.
     */
    public static void set(@NonNull String key, @NonNull Object val, long cacheTimeSeconds) {
        Init.instance.set(key, val, cacheTimeSeconds);
    }

    public static void delete(@NonNull String key) {
        Init.instance.delete(key);
    }

    public static void expire(@NonNull String key, long cacheTimeSeconds) {
        Init.instance.expire(key, cacheTimeSeconds);
    }

    public static boolean hset(@NonNull String key, @NonNull String field, @NonNull Object value) {
        return Init.instance.hset(key, field, value);
    }

    public static Object hget(@NonNull String key, @NonNull String field) {
        return Init.instance.hget(key, field);
    }

    public static Map<String, Object> hget(@NonNull String key) {
        return Init.instance.hget(key);
    }

    public static class Init {
        /**
         * Volatile, so a provider assigned under the class lock is seen by the unsynchronized
         * forwarding methods on other threads.
         */
        private static volatile ICache instance;

        public static String getName() {
            if (Objects.nonNull(instance)) {
                return instance.getClass().getName();
            }
            return "";
        }

        /**
         * Synchronized with activeRedis, so check and the assignment run as one step, and a second
         * activation of either kind throws CacheClientException.
         */
        public synchronized static void activeLocal(@NonNull Function<String, String> keyFn) {
            check();
            instance = new CaffeineCache(keyFn);
        }

        public synchronized static void activeRedis(@NonNull StringRedisTemplate template, @NonNull Function<String, String> keyFn) {
            check();
            instance = new SpringRedisCache(template, keyFn);
        }

        private static void check() {
            if (Objects.nonNull(instance)) {
                throw new CacheClientException("cache-client[" + instance.getClass() + "] already initialized , cannot initialize multiple times");
            }
        }
    }
}
