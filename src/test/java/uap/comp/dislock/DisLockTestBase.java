/*
 * Each test picks a user and server through be, calls the static DisLock methods, and checks what
 * isLocked and getLocks report. A subclass keeps one backend running for all of its tests, so each
 * test uses its own lock names and unlocks what it took, leaving nothing held for the next one.
 */
package uap.comp.dislock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import uap.comp.dislock.common.LockInfo;
import uap.comp.dislock.env.ILockRuntime;
import uap.comp.dislock.env.LockEnvInit;
import uap.comp.dislock.env.LockRuntimeAdaptor;

/**
 * The lock operations both backends offer, run through DisLock; a subclass starts its backend first.
 */
public abstract class DisLockTestBase {

  /**
   * Returns an anonymous LockRuntimeAdaptor that reports only the given user and server; every
   * other runtime value comes from the adaptor.
   */
  protected static ILockRuntime as(final String user, final String server) {
    return new LockRuntimeAdaptor() {
      public String getUserID() {
        return user;
      }

      public String getServerName() {
        return server;
      }
    };
  }

  protected static void be(String user, String server) {
    LockEnvInit.setLockRuntime(as(user, server));
  }

  @Test
  public void exclusiveLockIsHeldUntilItsHolderUnlocks() {
    be("u1", "s1");
    assertTrue(DisLock.lock("ex"));
    // A second lock by the same holder is refused whatever the mode, so a lock is not reentrant.
    assertFalse(DisLock.lock("ex"));
    assertFalse(DisLock.lock("ex", LockInfo.SHARE));
    be("u2", "s1");
    // Unlock removes only the calling user's hold, so u2's call leaves u1's lock in place.
    DisLock.unlock("ex");
    assertTrue(DisLock.isLocked("ex"));
    be("u1", "s1");
    DisLock.unlock("ex");
    assertFalse(DisLock.isLocked("ex"));
    assertTrue(DisLock.lock("ex"));
    DisLock.unlock("ex");
  }

  @Test
  public void sharedLockKeepsEveryHolderAndRefusesExclusive() {
    be("u1", "s1");
    assertTrue(DisLock.lock("sh", LockInfo.SHARE));
    be("u2", "s1");
    assertTrue(DisLock.lock("sh", LockInfo.SHARE));
    assertFalse(DisLock.lock("sh"));
    // u2 drops its own item. The lock stays while u1's item remains and goes when the last holder
    // leaves.
    DisLock.unlock("sh");
    assertTrue(DisLock.isLocked("sh"));
    be("u1", "s1");
    DisLock.unlock("sh");
    assertFalse(DisLock.isLocked("sh"));
  }

  @Test
  public void severalNamesLockAllOrNone() {
    be("u1", "s1");
    // The repeated m1 counts once. The next call fails because m2 is held, and it must not leave
    // m3 locked.
    assertTrue(DisLock.lock(new String[] { "m1", "m2", "m1" }));
    assertFalse(DisLock.lock(new String[] { "m2", "m3" }));
    assertFalse(DisLock.isLocked("m3"));
    assertTrue(DisLock.lock(new String[] { "s1", "s2" }, LockInfo.SHARE));
    be("u2", "s1");
    assertTrue(DisLock.lock(new String[] { "s2", "s3" }, LockInfo.SHARE));
    // Joining a shared lock adds an item, so s2 now lists one item per user.
    assertEquals(2, locks().get("s2").getLockItems().size());
    DisLock.unlock(new String[] { "s2", "s3" });
    be("u1", "s1");
    DisLock.unlock(new String[] { "m1", "m2", "s1", "s2" });
    assertFalse(DisLock.isLocked("m1") || DisLock.isLocked("m2") || DisLock.isLocked("s2"));
  }

  @Test
  public void getLocksNamesEachHolder() {
    be("u1", "s1");
    long before = System.currentTimeMillis();
    assertTrue(DisLock.lock("g1"));
    be("u2", "s2");
    assertTrue(DisLock.lock("g2", LockInfo.SHARE));
    Map<String, LockInfo> locks = locks();
    // getLocks gives an exclusive lock's holder through getItem and a shared lock's holders
    // through getLockItems.
    assertEquals("u1", locks.get("g1").getItem().getUser());
    assertEquals("s1", locks.get("g1").getItem().getMachine());
    assertTrue(locks.get("g1").getItem().getLockTime() >= before);
    assertEquals("u2", locks.get("g2").getLockItems().get(0).getUser());
    DisLock.unlock("g2");
    be("u1", "s1");
    DisLock.unlock("g1");
  }

  @Test
  public void unlockByUserFreesOnlyThatUsersHolds() {
    be("bu", "s1");
    assertTrue(DisLock.lock("bu1"));
    assertTrue(DisLock.lock("bu3", LockInfo.SHARE));
    be("keep", "s1");
    assertTrue(DisLock.lock("bu2"));
    assertTrue(DisLock.lock("bu3", LockInfo.SHARE));
    // All of bu's holds go, across every lock, while keep's exclusive and shared holds stay.
    assertTrue(DisLock.unlockByUser("bu"));
    assertFalse(DisLock.isLocked("bu1"));
    assertTrue(DisLock.isLocked("bu2"));
    assertEquals("keep", locks().get("bu3").getLockItems().get(0).getUser());
    assertEquals(1, locks().get("bu3").getLockItems().size());
    DisLock.unlock(new String[] { "bu2", "bu3" });
  }

  /**
   * Indexes getLocks by PK, which these tests take to be the lock name; if a PK repeats, the last
   * one is kept.
   */
  protected static Map<String, LockInfo> locks() {
    Map<String, LockInfo> locks = new HashMap<String, LockInfo>();
    for (LockInfo info : DisLock.getLocks())
      locks.put(info.getPK(), info);
    return locks;
  }
}
