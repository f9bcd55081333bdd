/*
 * Runs the shared tests against a Hazelcast member started once for the class, with u1 on s1 as
 * the first runtime.
 */
package uap.comp.dislock;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import uap.comp.dislock.env.LockEnvForHC;
import uap.comp.dislock.env.LockEnvInit;
import uap.comp.dislock.hazelcast.util.LockServiceImplbyHC;

/**
 * The lock operations on a Hazelcast member in this JVM, joined on loopback by hazelcast.xml.
 */
public class HCDisLockTest extends DisLockTestBase {

  @BeforeClass
  public static void startMember() {
    LockEnvInit.init(new LockEnvForHC(), as("u1", "s1"));
  }

  @Test
  public void sourceFlagWithSlashFreesOnlyTheEqualPath() {
    be("u1", "s1");
    assertTrue(DisLock.lock("flag"));
    ((LockServiceImplbyHC) LockFactory.getLockService()).unlock("u1", "/other", true, true);
    // The unlock call that names /other with both flags set must leave u1's lock held.
    assertTrue(DisLock.isLocked("flag"));
    DisLock.unlock("flag");
  }
}
