package cn.britelor.cache.client.exception;

/**
 * Thrown by CacheClient.Init when the client is activated a second time.
 */
public class CacheClientException extends RuntimeException {
    public CacheClientException(String message) {
        super(message);
    }
}
