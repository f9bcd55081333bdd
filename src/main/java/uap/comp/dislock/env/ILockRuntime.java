/*
 * Supplies the caller's user ID, data sources and server name.
 */
package uap.comp.dislock.env;

/**
 * 执行环境
 */
public interface ILockRuntime {
  
  public String getUserID();
  
  public String getDatasource();
  
  public String[] getDataSourceNames();
  
  public String getServerName();
}
