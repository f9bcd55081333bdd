/*
 * Chooses the lock service and the cache manager implementation from the CacheType that
 * LockEnvInit derives from the current environment. Each method builds a new instance on every
 * call, so the result depends on the environment at the moment of the call.
 */
package uap.comp.dislock;

import uap.comp.dislock.common.CacheType;
import uap.comp.dislock.common.LockCacheRuntimeException;
import uap.comp.dislock.env.ICacheManager;
import uap.comp.dislock.env.LockEnvInit;
import uap.comp.dislock.hazelcast.util.HazelcastManager;
import uap.comp.dislock.hazelcast.util.LockServiceImplbyHC;
import uap.comp.dislock.redis.util.LockServiceImplbyRedis;
import uap.comp.dislock.redis.util.RedisManager;
import uap.comp.dislock.zk.ZKConnManager;
import uap.comp.dislock.zk.util.LockServiceImplbyZK;

/**
 * 分布式服务工厂
 */
public class LockFactory {

  public static ILockService getLockService() {
    // With no environment set, getCacheType yields HAZELCAST, so an early call returns the
    // Hazelcast service.
    return getLockService(LockEnvInit.getCacheType());
  }
  
  private static ILockService getLockService(CacheType type) {
    ILockService disLock = null;
    if (CacheType.ZOOKEEPER == type) {
      disLock = new LockServiceImplbyZK();
    } else if (CacheType.HAZELCAST == type){
      disLock = new LockServiceImplbyHC();
    } else if (CacheType.REDIS == type) {
      disLock = new LockServiceImplbyRedis();
    } else {
      // getCacheType throws on unknown environments, so this branch only sees a type outside the
      // three handled ones.
      throw new LockCacheRuntimeException("not support cachetype!");
    }
    return disLock;
  }
  /**
   * LockEnvInit.init calls this after storing the new environment, so the manager matches that
   * environment rather than the previous one.
   */
  public static ICacheManager getCacheManager() {
    CacheType type = LockEnvInit.getCacheType();
    ICacheManager manager = null;
    if (CacheType.ZOOKEEPER == type) {
      manager = new ZKConnManager();
    } else if (CacheType.HAZELCAST == type){
      manager = new HazelcastManager();
    } else if (CacheType.REDIS == type) {
      manager = new RedisManager();
    } else {
      throw new LockCacheRuntimeException("not support cachetype manager!");
    }
    return manager;
  }
}
