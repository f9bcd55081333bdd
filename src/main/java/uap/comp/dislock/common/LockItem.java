/*
 * One holder of a lock: who took it, from which machine, when, under which call ID and session
 * flag. The constructor sets every field, and no setters exist, so an item never changes after it
 * is built; LockInfo creates them through addLockItem.
 */
package uap.comp.dislock.common;

import java.io.Serializable;

/**
 * 锁子项，当锁类型为共享时，存在多个
 */
public class LockItem implements Serializable {

  private static final long serialVersionUID = -4478126050342280187L;
  /**
   * 锁用户
   */
  private String user = null;
  private long lockTime = 0;
  private String machine = null;
  private String callId=null;
  //加锁人的标志 用于当前会话sessionid
  private String sourceFlag = null;

  /**
   * Arguments arrive in the order user, machine, lockTime, which is also the order
   * LockInfo.addLockItem passes them.
   */
  public LockItem(String user, String machine, long lockTime,String callId, String sourceFlag) {
    this.user = user;
    this.machine = machine;
    this.lockTime = lockTime;
    this.callId=callId;
    this.sourceFlag=sourceFlag;
  }

  public String getUser() {
    return user;
  }

  public long getLockTime() {
    return lockTime;
  }

  public String getMachine() {
    return this.machine;
  }

  public String getCallId() {
    return callId;
  }

  public String getSourceFlag() {
    return sourceFlag;
  }
}
