package uap.comp.dislock.hazelcast.util;

import com.hazelcast.core.ILock;
import com.hazelcast.core.IMap;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import uap.comp.dislock.AbstractDisLock;
import uap.comp.dislock.common.LockInfo;
import uap.comp.dislock.common.LockItem;

/**
 * Lock records live in a Hazelcast map keyed by lock name. Every read-then-write on that map runs
 * under the cluster-wide ILock named disLockPK, so a check and its update are not interleaved with
 * other nodes.
 */
public class LockServiceImplbyHC extends AbstractDisLock{

	private static final String disLockPK = "LockServiceImplbyHC";
	
	enum Status {
		ADD,
		MODIFY,
		DEL;
	}
	
	@Override
	public boolean lock(String lock, byte mode) {
		// This monitor also makes callers inside this JVM take turns.
		synchronized(disLockPK)
		{
			ILock disLock = HCClient.getClientInstance().getLock(disLockPK);
			try
			{
				disLock.lock();
				IMap<String,LockInfo> map = HCLockUtil.getLockMap();
				// Returning here still releases the cluster lock through finally.
				if(!canLock(map,lock,mode))
					return false;
				doLock(map, lock, mode);
			}finally
			{
				disLock.unlock();
			}
			return true;
		}
	}
	
	/**
	 * An existing entry gets one more item and keeps its own mode. The requested mode is used only
	 * when a new entry is created.
	 */
	private void doLock(IMap<String,LockInfo> lockMap,String lock,byte mode)
	{
		LockInfo info = lockMap.get(lock);
		if(info==null)
			info = new LockInfo(lock,mode,HCLockUtil.getCurDataSourceName());
		String machine = HCLockUtil.getMachine();
		String user = HCLockUtil.getUserID();
		String callId = HCLockUtil.getCallId();
		String sourceFlag = HCLockUtil.getSourceFlag();
		long lockTime = System.currentTimeMillis();
		info.addLockItem(user, machine, lockTime, callId, sourceFlag);
		lockMap.put(lock, info);
	}
	
	/**
	 * EXCLUSIVE is granted only when no entry exists. Any other mode can join an existing entry only
	 * if that entry's mode is not EXCLUSIVE either.
	 */
	private boolean canLock(IMap<String,LockInfo> lockMap,String lock,byte mode)
	{
		if(!lockMap.containsKey(lock))
			return true;
		if(mode!=LockInfo.EXCLUSIVE)
			if(lockMap.get(lock).getMode()!=LockInfo.EXCLUSIVE)
				return true;
		return false;
	}
	
	@Override
	public boolean lock(String lock) {
		return this.lock(lock, LockInfo.EXCLUSIVE);
	}

	@Override
	public boolean lock(String[] locks) {
		return this.lock(locks,LockInfo.EXCLUSIVE);
	}

	@Override
	public boolean lock(String[] locks, byte mode) {
		// Duplicate names collapse into one. Every name is checked before any is written, so
		// either all are locked or none.
		Set<String> ls = new HashSet<String>();
		for(String lock : locks)
			ls.add(lock);
		ILock disLock = HCClient.getClientInstance().getLock(disLockPK);
		try
		{
			disLock.lock();
			IMap<String,LockInfo> map = HCLockUtil.getLockMap();
			for(String l : ls)
				if(!canLock(map, l, mode))
					return false;
			for(String l : ls)
				doLock(map, l, mode);
			return true;
		}finally{
			disLock.unlock();
		}
	}

	@Override
	public void unlock(String lock) {
		ILock disLock = HCClient.getClientInstance().getLock(disLockPK);
		try
		{
			disLock.lock();
			this.doUnlock(lock);
		}finally{
			disLock.unlock();
		}
		
	}

	@Override
	public void unlock(String[] locks) {
		Set<String> ls = new HashSet<String>();
		for(String lock : locks)
			ls.add(lock);
		ILock disLock = HCClient.getClientInstance().getLock(disLockPK);
		try
		{
			disLock.lock();
			for(String l : ls)
				this.doUnlock(l);
		}finally{
			disLock.unlock();
		}
	}

	private void doUnlock(String lock)
	{
		IMap<String,LockInfo> lockMap = HCLockUtil.getLockMap();
		if(!lockMap.containsKey(lock))
			return;
		LockInfo info = lockMap.get(lock);
		String user = HCLockUtil.getUserID();
		String sourceFlag = HCLockUtil.getSourceFlag();
		// Only the current user's items can match. The map entry is removed on DEL and written
		// back on MODIFY, since get returned a copy.
		Status status = this.decreaseItem(info, user, sourceFlag,false,true);
		if(status!=null&&Status.DEL==status)
			lockMap.remove(lock);
		else if(Status.MODIFY==status)
			lockMap.put(lock, info);
	}
	
	/**
	 * modify 标识减少锁
	 * del 标识删除锁
	 * null 标识没有变化
	 * 
	 * user null 标识不过滤，修改全部
	 * 
	 * @param info
	 * @param user
	 * @param sourceFlag
	 * @param all
	 * @param bglock
	 * @return
	 */
	private Status decreaseItem(LockInfo info,String user,String sourceFlag,boolean all,boolean bglock)
	{
		// With neither a user nor a source filter, nothing is matched and nothing changes.
		if(user==null&&sourceFlag==null)
			return null;
		Status status = null;
		// A non-EXCLUSIVE entry holds a list of items and loses only the matching ones. An EXCLUSIVE
		// entry has a single item and is dropped whole when that item matches.
		if(info.getMode()!=LockInfo.EXCLUSIVE)
		{
			List<LockItem> lockItems = info.getLockItems();
			Iterator<LockItem> iter = lockItems.iterator();
			while(iter.hasNext())
			{
				LockItem i = iter.next();
				if(!checkLockItem(i,sourceFlag,user,bglock))
					continue;
				iter.remove();
				status = Status.MODIFY;
				if(!all)
					break;
			}
			// An emptied list means no holder remains, so DEL replaces MODIFY.
			if(lockItems.size()==0)
				status=Status.DEL;
		}else{
			if(checkLockItem(info.getItem(), sourceFlag,user,bglock))
				status = Status.DEL;
		}
		return status;
	}
	
	private boolean checkLockItem(LockItem item,String sourceFlag,String user,boolean bglock)
	{
		// When bglock is false, only items whose source flag starts with "/__client" can match.
		if(!bglock)
			//非前台锁都忽略
			if(!item.getSourceFlag().startsWith("/__client"))
				return false;
		if(user!=null&&!user.equals(item.getUser()))
			return false;
		if(sourceFlag!=null&&!checkCallPath(item.getSourceFlag(),sourceFlag))
			return false;
		return true;
	}
	
	private boolean checkCallPath(String callPath,String sourceFlag)
	{
		if(sourceFlag==null)
			return true;
		if(callPath.equals(sourceFlag))
			return true;
		// A flag that contains "/" matches only the equal path. A flag without "/" matches the whole
		// path or any one of its "/"-separated segments; for example, "b" matches "a/b/c".
		if(sourceFlag.indexOf("/")!=-1)
			return false;
		String[] parts = callPath.split("/");
		for(String path : parts)
			if(path.equals(sourceFlag))
				return true;
		return false;
	}
	
	/**
	 * 按照用户和来源标识解锁
	 * @param user
	 * @param sourceFlag 
	 * @param all  true 删除所有匹配的锁
	 * @param bglock 包含非前台锁
	 */
	public void unlock(String user,String sourceFlag,boolean all,boolean bglock)
	{
		ILock disLock = HCClient.getClientInstance().getLock(disLockPK);
		try
		{
			disLock.lock();
			IMap<String,LockInfo> lockMap = HCLockUtil.getLockMap();
			Iterator<String> pkIter = lockMap.keySet().iterator();
			while(pkIter.hasNext())
			{
				String lock = pkIter.next();
				LockInfo info = lockMap.get(lock);
				Status status = this.decreaseItem(info, user, sourceFlag,all,bglock);
				if(status!=null&&Status.DEL==status)
					lockMap.remove(lock);
				else if(Status.MODIFY==status)
					lockMap.put(lock, info);
			}
		}finally{
			disLock.unlock();
		}
	}
	
	/**
	 * Every item of that user goes, background locks included, whatever its source.
	 */
	@Override
	public boolean unlockByUser(String userID) {
		this.unlock(userID, null, true, true);
		return true;
	}

	@Override
	public LockInfo[] getLocks() {
		ILock disLock = HCClient.getClientInstance().getLock(disLockPK);
		disLock.lock();
		try
		{
			IMap<String,LockInfo> lockMap = HCLockUtil.getLockMap();
			LockInfo[] infos = lockMap.values().toArray(new LockInfo[0]);
			// Newest lock time comes first. The time is taken from the single item, or from the
			// first item of a non-EXCLUSIVE entry.
			this.sortLocks(infos);
			return infos;
		}finally
		{
			disLock.unlock();
		}
	}

	private void sortLocks(LockInfo[] locks)
	{
		Arrays.sort(locks, new Comparator<LockInfo>() {
			@Override
			public int compare(LockInfo o1, LockInfo o2) {
				//最新变化的在前面
				LockItem item1 = o1.getMode()==LockInfo.EXCLUSIVE?
						o1.getItem():o1.getLockItems().get(0);
				LockItem item2 = o2.getMode()==LockInfo.EXCLUSIVE?
						o2.getItem():o2.getLockItems().get(0);
				return Long.compare(item2.getLockTime(), item1.getLockTime());
			}
		});
	}
	
	@Override
	public boolean isLocked(String lock) {
		ILock disLock = HCClient.getClientInstance().getLock(disLockPK);
		disLock.lock();
		try
		{
			IMap<String,LockInfo> lockMap = HCLockUtil.getLockMap();
			return lockMap.containsKey(lock);
		}finally{
			disLock.unlock();
		}
		
	}
}
