/*
 * Logging contract with error, warn and debug levels, each taking a message plus exception or an
 * exception alone.
 */
package uap.comp.dislock.common;

/**
 * 日志
 */
public interface ILogger {

  public void error(String str, Exception e);

  public void error(Exception e);  
 
  public void warn(String str, Exception e);
  
  public void warn(Exception e); 
  
  public void debug(String str, Exception e);
  
  public void debug(Exception e);
}
