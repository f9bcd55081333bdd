/*
 * Setup hook; LockEnvInit.init calls initCache on the manager LockFactory picks.
 */
package uap.comp.dislock.env;

public interface ICacheManager {
  public void initCache();
}
