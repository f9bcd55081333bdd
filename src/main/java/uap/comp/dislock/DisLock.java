package uap.comp.dislock;

import uap.comp.dislock.common.LockInfo;

/**
 *分布式锁
 *用于分布式方式实现的加锁功能。客户端请求此服务确定是否允许当前操作继续进行操作。
 */
public class DisLock {
  /**
   * Chosen once, at class load, from LockEnvInit's cache type. Later calls to setLockEnv or init
   * do not change which backend this facade uses.
   */
  private static ILockService service = LockFactory.getLockService();
  
  /**
   * 
   * @param lock
   * @param mode
   * @return
   */
  public static boolean lock(String lock,byte mode) {
    return service.lock(lock, mode);
  }
  
  /**
   * 
   * @param locks
   * @param mode
   * @return
   */
  public static boolean lock(String[] locks,byte mode) {
    return service.lock(locks, mode);
  }
  
  /**
   * Same as lock(lock, LockInfo.EXCLUSIVE) for services built on AbstractDisLock.
   */
  public static boolean lock(String lock) {
    return service.lock(lock);
  }
  
  public static boolean lock(String[] locks) {
    return service.lock(locks);
  }
  
  /**
   * 解指定的锁
   */
  public static void unlock(String lock){
    service.unlock(lock);
  }
  /**
   * 解指定的锁
   */
  public static void unlock(String[] locks){
    service.unlock(locks);
  }

  /**
   *  根据用户释放锁
   * @param userID
   * @return
   */
  public static boolean unlockByUser(String userID){
    return service.unlockByUser(userID);
  }
  /**
   * 解当前服务器内所有锁
   * @param serverName
   * @return
   */
  public static boolean unlockByServer(String serverName){
    return service.unlockByServer(serverName);
  }
  
  /**
   * 判断指定锁是否已加锁
   * @param lock
   * @return
   */
  public static boolean isLocked(String lock){
    return service.isLocked(lock);
  }
  
  /**
   * 查询当前维护的所有锁
   * @return
   */
  public static LockInfo[] getLocks(){
    return service.getLocks();
  }
}
