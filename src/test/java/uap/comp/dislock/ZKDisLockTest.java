/*
 * Starts one ZooKeeper server for the class and points LockEnvForZK at it. Besides the shared
 * tests, it covers cases this backend adds: freeing by server, concurrent shared joins, logged
 * start errors, a refused environment, a lost connection and an unreachable server. Tests that
 * install another environment put env back afterwards, so later tests keep the live server.
 */
package uap.comp.dislock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.BeforeClass;
import org.junit.Test;

import uap.comp.dislock.common.DefaultLogger;
import uap.comp.dislock.common.LockCacheRuntimeException;
import uap.comp.dislock.common.LockInfo;
import uap.comp.dislock.env.LockEnv;
import uap.comp.dislock.env.LockEnvForZK;
import uap.comp.dislock.env.LockEnvInit;
import uap.comp.dislock.env.LockRuntimeAdaptor;
import uap.comp.dislock.zk.ZKConnManager;
import uap.comp.dislock.zk.ZKConnectionRuntimeException;

/**
 * The lock operations against a ZooKeeper server that this JVM starts on a loopback port.
 */
public class ZKDisLockTest extends DisLockTestBase {

  /**
   * The working environment, kept so that tests which install another one can restore it in
   * finally.
   */
  private static LockEnvForZK env;

  @BeforeClass
  public static void startServer() throws Exception {
    File dir = Files.createTempDirectory("zk").toFile();
    // Port 0 lets the system pick a free loopback port, and getLocalPort reads the one that was
    // bound.
    ServerCnxnFactory server = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 60);
    server.startup(new ZooKeeperServer(dir, dir, 2000));
    env = new LockEnvForZK(Arrays.asList("localhost:" + server.getLocalPort()), 5000);
    LockEnvInit.init(env, as("u1", "s1"));
  }

  @Test
  public void unlockByServerFreesOnlyThatServersHolds() {
    be("u1", "gone");
    assertTrue(DisLock.lock("bs1"));
    assertTrue(DisLock.lock("bs3", LockInfo.SHARE));
    be("u1", "s2");
    assertTrue(DisLock.lock("bs2"));
    assertTrue(DisLock.lock("bs3", LockInfo.SHARE));
    // Both holders are u1, so only the machine filter tells them apart: bs1 goes, bs2 stays, and
    // bs3 keeps s2's item.
    assertTrue(DisLock.unlockByServer("gone"));
    assertFalse(DisLock.isLocked("bs1"));
    assertTrue(DisLock.isLocked("bs2"));
    assertEquals("s2", locks().get("bs3").getLockItems().get(0).getMachine());
    assertEquals(1, locks().get("bs3").getLockItems().size());
    DisLock.unlock(new String[] { "bs2", "bs3" });
  }

  @Test
  public void holdersJoiningAtOnceAreAllKept() throws Exception {
    be("u1", "s1");
    List<Thread> threads = new ArrayList<Thread>();
    // Eight threads, all as u1, join one shared lock at once. Versioned writes make the losers
    // read again, so none of the eight items is lost.
    for (int i = 0; i < 8; i++)
      threads.add(new Thread() {
        public void run() {
          DisLock.lock("race", LockInfo.SHARE);
        }
      });
    for (Thread t : threads)
      t.start();
    for (Thread t : threads)
      t.join();
    assertEquals(8, locks().get("race").getLockItems().size());
    // unlockByUser removes every matching item, not just the first, so all eight go and the node
    // is deleted.
    DisLock.unlockByUser("u1");
    assertFalse(DisLock.isLocked("race"));
  }

  @Test
  public void errorsGoToTheCallersLogger() {
    final List<String> errors = new ArrayList<String>();
    LockEnvInit.setLogger(new DefaultLogger() {
      public void error(String str, Exception e) {
        errors.add(str);
      }
    });
    try {
      // The data source name contains a slash. The failure must reach the installed logger with a
      // message ending in that path, rather than be thrown.
      LockEnvInit.init(env, new LockRuntimeAdaptor() {
        public String[] getDataSourceNames() {
          return new String[] { "no/parent" };
        }
      });
    } finally {
      LockEnvInit.setLogger(new DefaultLogger());
    }
    assertTrue(errors.toString(), errors.get(0).endsWith("/no/parent"));
  }

  @Test
  public void unknownEnvIsRefused() {
    try {
      // An environment of no known kind makes init throw LockCacheRuntimeException.
      LockEnvInit.init(new LockEnv() {}, as("u1", "s1"));
      fail();
    } catch (LockCacheRuntimeException e) {
    } finally {
      LockEnvInit.setLockEnv(env);
    }
  }

  @Test(timeout = 30000)
  public void lostClientIsReplacedByALiveOne() {
    // After the current client is marked lost, a later lock must still succeed on a connection
    // from ZKConnManager; the timeout catches a hang.
    ZKConnManager.clientLose(ZKConnManager.getConnection());
    be("u1", "s1");
    assertTrue(DisLock.lock("lost"));
    DisLock.unlock("lost");
  }

  @Test(timeout = 20000)
  public void unreachableServerFailsTheStart() throws Exception {
    // Binding and then closing an ephemeral socket gives a port that nothing is expected to listen
    // on.
    ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    free.close();
    try {
      LockEnvInit.init(new LockEnvForZK(Arrays.asList("127.0.0.1:" + free.getLocalPort()), 1000), as("u1", "s1"));
      fail();
    } catch (ZKConnectionRuntimeException e) {
    } finally {
      LockEnvInit.setLockEnv(env);
    }
  }
}
