/*
 * Describes one lock, keyed by PK, with its mode and data source. Holders are stored by mode:
 * SHARE mode collects every holder in a list, while any other mode keeps only the latest holder.
 * Equality and hashing use PK alone.
 */
package uap.comp.dislock.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 锁描述
 */
public class LockInfo implements Serializable {
  private static final long serialVersionUID = 6193861681014976705L;
  /**
   * 共享
   */
  public static final byte SHARE = 1;

  /**
   * 排它
   */
  public static final byte EXCLUSIVE = 0;
  /**
   * 锁对象
   */
  private String PK = null;
  
  private byte mode = EXCLUSIVE;
  /**
   * 所属数据源
   */
  private String ds = null;

  /**
   * Created lazily by getLockItems, so it stays null until the first SHARE-mode add or an explicit
   * getLockItems call.
   */
  private List<LockItem> lockItems = null;
  //目前用于单独锁能或者共享锁中只有单条记录的情况
  private LockItem item = null;

  public LockInfo(String PK, byte mode, String ds) {
    this.PK = PK;
    this.mode = mode;
    this.ds = ds;
  }

  /**
   * In SHARE mode the holder is appended, with no check for duplicates, so one user can appear
   * twice; in any other mode it replaces the previous holder.
   */
  public void addLockItem(String user, String machine, long lockTime, String callId, String sourceFlag) {
    LockItem item = new LockItem(user, machine, lockTime,callId,sourceFlag);
    if (SHARE == mode) {
      this.getLockItems().add(item);
    } else {
      this.item = item;
    }
  }

  /**
   * Expects at least one holder to have been added first: SHARE mode iterates lockItems directly
   * rather than through getLockItems, and other modes dereference item.
   */
  public boolean containsUser(String user) {
    if (SHARE == mode) {
      Iterator<LockItem> iter = lockItems.iterator();
      LockItem item;
      while (iter.hasNext()) {
        item = iter.next();
        if (item.getUser().equals(user)) {
          return true;
        }
      }
      return false;
    } else {
      return this.item.getUser().equals(user);
    }
  } 
  
  public List<LockItem> getLockItems() {
    if (lockItems == null) {
      lockItems = new ArrayList<LockItem>();
    }
    return lockItems;
  }

  public String getDs() {
    return ds;
  }

  public String getPK() {
    return PK;
  }
 

  public byte getMode() {
    return mode;
  }
  public boolean equals(Object obj){
    if(obj==null)
      return false;
    if(!(obj instanceof LockInfo))
      return false;
    LockInfo li=(LockInfo)obj;
    // Two LockInfo objects with the same PK are equal even when mode, data source or holders
    // differ.
    return this.PK.equals(li.getPK());
  }
  public int hashCode(){
    return this.PK.hashCode();
  }

  public LockItem getItem() {
    return item;
  }

  public void setItem(LockItem item) {
    this.item = item;
  }

  
}
