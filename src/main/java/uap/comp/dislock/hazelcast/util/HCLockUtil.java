/*
 * Builds the name of the shared lock map for the current data source and fills LockInfo records
 * with the caller's identity from RuntimeProxy: user, server name, call id and current time.
 * getLockMap reads the map from the client instance stored in HCClient, so that instance must be
 * set first, as HazelcastManager.initCache does.
 */
package uap.comp.dislock.hazelcast.util;

import com.hazelcast.core.IMap;

import java.util.List;

import uap.comp.dislock.common.LockInfo;
import uap.comp.dislock.common.LockItem;
import uap.comp.dislock.env.RuntimeProxy;

public class HCLockUtil {
	
	
	public static String getMapName()
	{
		// For a data source named ds the map name is "ds##lock", so each data source gets its own
		// map.
		return getCurDataSourceName()+"##"+"lock";
	}
	
	public static String getUserID()
	{
		return RuntimeProxy.getInstance().getUserId();
	}

	public static String getCurDataSourceName() {
		return RuntimeProxy.getInstance().getUserDataSource();
	}
	
	public static String getCallId()
	{
		return RuntimeProxy.getInstance().getCallId();
	}
	
	public static String getMachine()
	{
		return RuntimeProxy.getInstance().getServerName();
	}
	
	public static IMap<String,LockInfo> getLockMap()
	{
		return HCClient.getClientInstance().getMap(getMapName());
		
	}

	public static String getSourceFlag() {
		return "";
	}
	
	public static LockInfo getLockInfo(String lock,byte mode)
	{
		LockInfo info = new LockInfo(lock,mode,getCurDataSourceName());
		String machine = getMachine();
		String user = getUserID();
		String callId = getCallId();
		String sourceFlag = getSourceFlag();
		long lockTime = System.currentTimeMillis();
		info.addLockItem(user, machine, lockTime, callId, sourceFlag);
		return info;
	}
	
	public static LockInfo cloneLockInfo(LockInfo oldInfo)
	{
		// The copy takes the current data source rather than the old record's, and a null or empty
		// item list leaves it with no items.
		LockInfo info = new LockInfo(oldInfo.getPK(), oldInfo.getMode(), getCurDataSourceName());
		List<LockItem> items = oldInfo.getLockItems();
		if(items==null||items.size()<=0)
			return info;
		for(LockItem item : items)
			info.getLockItems().add(item);
		return info;
	}
	

}
