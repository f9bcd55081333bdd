package uap.comp.dislock;

import org.junit.BeforeClass;

import uap.comp.dislock.env.LockEnvForHC;
import uap.comp.dislock.env.LockEnvInit;

/**
 * The jobs on a Hazelcast member in this JVM, joined on loopback by hazelcast.xml.
 */
public class HCDisLockTest extends DisLockJobsBase {

  @BeforeClass
  public static void startMember() {
    LockEnvInit.init(new LockEnvForHC(), as("u1", "s1"));
  }
}
