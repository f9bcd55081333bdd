package uap.comp.dislock.env;

/**
 * 锁环境-redis环境
 */
public class LockEnvForRedis implements LockEnv{
  

}
