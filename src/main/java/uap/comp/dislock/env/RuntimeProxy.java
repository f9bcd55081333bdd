/*
 * Singleton that forwards each runtime query to the runtime LockEnvInit holds at call time, so it
 * follows later setLockRuntime calls; it needs init or setLockRuntime first, since that runtime
 * starts out null.
 */
package uap.comp.dislock.env;

/**
 * 锁执行环境辅助类
 */
public class RuntimeProxy {
  private static RuntimeProxy instance = new RuntimeProxy();
  private String datasource = "design";

  public static RuntimeProxy getInstance() {
    return instance;
  }

  public String getUserId() {
    return LockEnvInit.getLockRuntime().getUserID();
  }

  public String getUserDataSource() {
    return LockEnvInit.getLockRuntime().getDatasource();
  }

  public String[] getDataSourceNames() {
    return LockEnvInit.getLockRuntime().getDataSourceNames();
  }

  public String getServerName() {
    return LockEnvInit.getLockRuntime().getServerName();
  }

  /**
   * 获取本次业务唯一标志
   * @return
   */
  public String getCallId() {
  	// Returns null, so callers receive no business call ID.
  	return null;
  }

}
