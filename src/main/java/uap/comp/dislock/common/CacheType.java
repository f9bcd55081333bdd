/*
 * Lock backends; LockEnvInit maps the environment class to one, and LockFactory branches on it.
 */
package uap.comp.dislock.common;

/**
 * 锁类型
 */
public enum CacheType {
  ZOOKEEPER,
  HAZELCAST,
  REDIS
}
