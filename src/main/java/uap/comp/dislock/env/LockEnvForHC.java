package uap.comp.dislock.env;

/**
 * 锁环境-hazelcast环境
 */
public class LockEnvForHC implements LockEnv{

}
