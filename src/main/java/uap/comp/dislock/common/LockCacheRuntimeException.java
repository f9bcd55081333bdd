/*
 * Unchecked exception that LockFactory and LockEnvInit throw for an unsupported environment or
 * cache type; each constructor passes straight to RuntimeException.
 */
package uap.comp.dislock.common;

public class LockCacheRuntimeException extends RuntimeException {
  
  private static final long serialVersionUID = 1L;

  public LockCacheRuntimeException() {
    super();
  }

  public LockCacheRuntimeException(String msg) {
    super(msg);
  }

  public LockCacheRuntimeException(String msg, Throwable throwable) {
    super(msg, throwable);
  }
}
