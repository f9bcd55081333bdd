/*
 * Contract for a distributed lock service: lock one or many names, optionally with a LockInfo
 * mode, release them by name, user or server, and query lock state.
 */
package uap.comp.dislock;

import uap.comp.dislock.common.LockInfo;

/**
 * 分布式锁服务
 */
public interface ILockService {

  public boolean lock(String lock, byte mode);
  
  public boolean lock(String[] locks, byte mode);
  
  public boolean lock(String lock);
  
  public boolean lock(String[] locks);
  
  public void unlock(String lock);

  public void unlock(String[] locks);
  
  public boolean unlockByUser(String userID);
  
  public boolean unlockByServer(String serverName);
  
  public boolean isLocked(String lock);
  
  public LockInfo[] getLocks();

}
