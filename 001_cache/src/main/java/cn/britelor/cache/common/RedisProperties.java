/*
 * Mutable Redis connection settings that default to localhost:6379, with password null and
 * database 0; Lombok generates the accessors.
 */
package cn.britelor.cache.common;

import lombok.Getter;
import lombok.Setter;

/**
 * Redis 连接配置
 *
 */
@Getter
@Setter
public class RedisProperties {
    private String host = "localhost";
    private int port = 6379;
    private String password;
    private int database;
}
