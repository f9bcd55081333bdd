/*
 * Static facade that forwards error calls to whatever ILogger LockEnvInit holds at call time, so
 * setLogger takes effect everywhere.
 */
package uap.comp.dislock.common;

import uap.comp.dislock.env.LockEnvInit;

public class Logger {

  public static void error(String str, Exception e) {
    LockEnvInit.getLogger().error(str, e);
  }
  
  public static void error(Exception e) {
    LockEnvInit.getLogger().error(e);
  }

}
