/*
 * Base for lock services that gives every ILockService method except isLocked a do-nothing default
 * returning false or null. The mode-less lock overloads forward with EXCLUSIVE, so a subclass that
 * overrides the two mode-taking lock methods gets both forms.
 */
package uap.comp.dislock;

import uap.comp.dislock.common.LockInfo;

public abstract class AbstractDisLock implements ILockService {

  public boolean lock(String lock, byte mode) {
    return false;
  }

  public void unlock(String lock) {
  }

  public boolean lock(String[] locks, byte mode) {
    return false;
  }

  public void unlock(String[] locks) {
  }

  public boolean unlockByServer(String serverName) {
    return false;
  }

  public boolean unlockByUser(String userID) {
    return false;
  }

  public LockInfo[] getLocks() {
    return null;
  }

  /**
   * (non-Javadoc)
   * 
   * @see uap.comp.dislock.ILockService#lock(java.lang.String)
   */
  public boolean lock(String lock) {
    return this.lock(lock, LockInfo.EXCLUSIVE);
  }

  /**
   * (non-Javadoc)
   * 
   * @see uap.comp.dislock.ILockService#lock(java.lang.String[])
   */
  public boolean lock(String[] locks) {
    return this.lock(locks, LockInfo.EXCLUSIVE);
  }

}
