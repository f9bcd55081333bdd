/*
 * Fallback ILogger that LockEnvInit starts with. error with a message prints only the message to
 * standard output, error with an exception prints its stack trace, and every warn and debug call
 * is discarded.
 */
package uap.comp.dislock.common;

public class DefaultLogger implements ILogger {

  public void error(String str, Exception e) {
    System.out.println(str);
  }

  public void error(Exception e) {
    e.printStackTrace();
  }

  public void warn(String str, Exception e) {
    
  }

  public void warn(Exception e) {
    
  }

  public void debug(String str, Exception e) {
    
  }

  public void debug(Exception e) {
    
  }

}
