/*
 * Holds the process-wide lock setup in static fields: runtime, environment, logger and an init
 * flag. init stores the environment and runtime, then asks LockFactory for the cache manager
 * matching that environment and initialises it. getCacheType maps the environment class to a
 * CacheType, and LockFactory reads it each time it builds a service or manager.
 */
package uap.comp.dislock.env;

import uap.comp.dislock.LockFactory;
import uap.comp.dislock.common.CacheType;
import uap.comp.dislock.common.DefaultLogger;
import uap.comp.dislock.common.ILogger;
import uap.comp.dislock.common.LockCacheRuntimeException;

/**
 * 初始化锁服务环境
 */
public class LockEnvInit {

	private static ILockRuntime lockRuntime=null;
	private static LockEnv lockEnv=null;
	private static ILogger logger = new DefaultLogger();// 异常初始化
	private static boolean hasInited = false;


	public static void init(LockEnv env) {

		// Uses the default runtime, which reports user "uap" and server "defaultServer".
		init(env, new LockRuntimeAdaptor());
	}

	public static void init(LockEnv env, ILockRuntime runtime) {

		// Both fields must be stored before getCacheManager runs, since its choice reads lockEnv;
		// if initCache throws, the new values remain but hasInited stays false.
		lockRuntime = runtime;
		lockEnv = env;
		// 初始化缓存
		LockFactory.getCacheManager().initCache();
		hasInited = true;
	}
	

	/**
	 * 获取当前logger
	 * @return
	 */
	public static ILogger getLogger() {
		return logger;
	}

	/**
	 * 设置当前logger
	 * 
	 * @param logger
	 */
	public static void setLogger(ILogger logger) {
		LockEnvInit.logger = logger;
	}

	/**
	 * 获取运行环境
	 * 
	 * @return
	 */
	public static ILockRuntime getLockRuntime() {
		return lockRuntime;
	}

	/**
	 * 设置运行环境
	 * 
	 * @param runtime
	 */
	public static void setLockRuntime(ILockRuntime runtime) {
		LockEnvInit.lockRuntime = runtime;
	}

	/**
	 * 获取当前锁服务环境
	 * @return
	 */
	public static LockEnv getLockEnv() {
		return lockEnv;
	}

	/**
	 * 设置当前锁服务环境
	 * 
	 * @param lockEnv
	 */
	public static void setLockEnv(LockEnv lockEnv) {
		// Unlike init, this only swaps the field and does not initialise a cache for the new
		// environment.
		LockEnvInit.lockEnv = lockEnv;
	}

	/**
	 * 获取当前锁服务类型（缓存类型）
	 * 
	 * @return
	 */
	public static CacheType getCacheType() {
		
		// Before any environment is set, lookups resolve to Hazelcast.
		if(lockEnv==null)
		{
			return CacheType.HAZELCAST;
			
		}
		else if(lockEnv instanceof LockEnvForZK)
		{
			return CacheType.ZOOKEEPER;
		}
		else if(lockEnv instanceof LockEnvForHC)
		{
			return CacheType.HAZELCAST;
		}
		else if(lockEnv instanceof LockEnvForRedis)
		{
			return CacheType.REDIS;
		}
		else
		{
			// Any other LockEnv implementation, such as a custom class, is rejected here.
			throw new LockCacheRuntimeException("not support cachetype");
		}
		
	}
}
