/*
 * Holds a static pool of ZKClient connections of size maxConn, built by init, which then makes
 * sure the lock root node and one child node per data source exist. getConnection returns slot 0
 * when the pool has one entry, and otherwise starts at a random slot and walks forward to the
 * first live client. clientLose, called from a client's watcher on authentication failure, swaps a
 * new client into the failed one's slot.
 */
package uap.comp.dislock.zk;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.data.Stat;

import uap.comp.dislock.common.Logger;
import uap.comp.dislock.common.ZooKeeperException;
import uap.comp.dislock.env.ICacheManager;
import uap.comp.dislock.env.RuntimeProxy;
import uap.comp.dislock.zk.util.NodePathUtil;

public class ZKConnManager implements ICacheManager {
	/**
	 * With the value 1, getConnection takes slot 0 without checking onLive.
	 */
	private static int maxConn = 1;

	/**
	 * Slots are indexed by ZKClient.getPoolIndex.
	 */
	private static List<ZKClient> zkPool = new ArrayList<ZKClient>();

	@Override
	public void initCache() {
		ZKConnManager.init();
	}

	public static void init() {
		for (int i = 0; i < maxConn; i++) {
			ZKClient client = new ZKClient(i);
			zkPool.add(client);
		}
		// Runs after the pool is filled, since it takes a connection from it.
		initZKRootNode();
	}

	/**
	 * 创建锁根节点以及每个数据源的子节点
	 */
	private static void initZKRootNode() {
		ZKClient client = getConnection();
		String rootPath = NodePathUtil.getZKLockRootPath();
		try {
			Stat stat = client.exists(rootPath, false);
			if (stat == null) {
				client.createNode(rootPath, null, CreateMode.PERSISTENT);
			}
		} catch (ZooKeeperException e) {
			Logger.error("创建节点失败::" + rootPath, e);
		}
		
		String[] dataSources = RuntimeProxy.getInstance().getDataSourceNames();
		for(String ds : dataSources)
		{
			String dsPath = NodePathUtil.getZKLockRootPath()+"/"+ds;
			// This exists call sits outside the try, so a ZKConnectionRuntimeException here ends
			// the whole setup.
			Stat stat = client.exists(dsPath, false);
			try
			{
				if(stat==null)
					client.createNode(dsPath, null, CreateMode.PERSISTENT);
			}catch(ZooKeeperException e)
			{
				// A failed create is logged, and the loop goes on to the next data source.
				Logger.error("创建节点失败"+dsPath,e);
			}
		}
	}
	
    public static ZKClient getConnection(){
		if(maxConn == 1){
			return zkPool.get(0);
		}else{
			Random ran=new Random();
			int index=ran.nextInt(maxConn);
			return getConnection(index, index);
		}
	}
    
	/**
	 * Walks the ring from curIndex; with 3 slots and a start of 1 it tries 1, 2 and 0, then throws
	 * if none of them is live.
	 */
	private static ZKClient getConnection(int beginIndex, int curIndex) {
		ZKClient client=zkPool.get(curIndex);
		if(client.isOnlive()){
			return client;
		}else{
			int nextIndex = (curIndex + 1) % maxConn;
			if(nextIndex == beginIndex){
				throw new ZKConnectionRuntimeException("zk link failed");
			}
			return getConnection(beginIndex, nextIndex);
		}
	}
	
	/**
	 * Closes the session, waits 10 seconds, then puts a new client, with a new session, into its
	 * slot.
	 */
	public static void clientLose(ZKClient client) {
		client.close();
		try {
			TimeUnit.SECONDS.sleep(10L);
		} catch (InterruptedException e) {
			Logger.error(e);
		}
		zkPool.set(client.getPoolIndex(), new ZKClient(client.getPoolIndex()));
	}

}
