package uap.comp.dislock.env;

/**
 * 锁环境
 */
public interface LockEnv {
  

}
