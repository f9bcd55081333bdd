/*
 * Shows the ZooKeeper-backed lock in use: main builds a three-node ZooKeeper environment and a
 * runtime, passes both to LockEnvInit.init, then locks one name twice, releases it and locks it
 * again.
 */
package uap.comp.atest;

import java.util.ArrayList;
import java.util.List;

import uap.comp.dislock.DisLock;
import uap.comp.dislock.env.ILockRuntime;
import uap.comp.dislock.env.LockEnv;
import uap.comp.dislock.env.LockEnvForZK;
import uap.comp.dislock.env.LockEnvInit;
import uap.comp.dislock.env.LockRuntimeAdaptor;

public class ZKTest {

  public static void main(String[] args) {
    LockEnv env = getLockEnvForZK();
    ILockRuntime runtime = getLockRuntime();
    // This must run before DisLock is first touched, because DisLock picks its service from the
    // cache type once, when the class loads, and with no environment set that type is HAZELCAST.
    LockEnvInit.init(env, runtime);
    String lockName = "mylock_test6";
    try {
      boolean canlock1 = DisLock.lock(lockName);//加锁1
      boolean canlock2 = DisLock.lock(lockName);//加锁2
      System.out.println(canlock1);//true
      System.out.println(canlock2);//false  在加锁一没有释放之前是不可以被加锁的哦亲！
    }finally {
      // Sitting in finally, the release happens even if a lock call throws, so the name is free
      // again for the third attempt.
      DisLock.unlock(lockName);//解锁1
    }
    boolean canlock3 = DisLock.lock(lockName);//加锁3
    DisLock.unlock(lockName);//解锁3
    System.out.println(canlock3);//true
    System.out.println("the end");
  }
  private static LockEnv getLockEnvForZK() {
    List<String> zkAddress = new ArrayList<String>();
    zkAddress.add("localhost:6660");
    zkAddress.add("localhost:6661");
    zkAddress.add("localhost:6662");
    // toClientAddress later joins these entries into one comma-separated string, and 5000 becomes
    // the session timeout.
    return new LockEnvForZK(zkAddress, 5000);
  }
  private static ILockRuntime getLockRuntime() {
    // Overriding getUserID only to call super keeps the user ID at the adaptor's "uap".
    return new LockRuntimeAdaptor() {
      public String getUserID() {
        return super.getUserID();
      }
    };
  }
}
