/*
 * Builds the ZooKeeper paths under one fixed root. The data source segment is asked of
 * RuntimeProxy on every call, so the paths follow the current runtime.
 */
package uap.comp.dislock.zk.util;

import uap.comp.dislock.env.RuntimeProxy;

/**
 * 锁节点路径：根节点/数据源/锁名
 */
public class NodePathUtil {

	private static final String ZK_LOCK_ROOT = "/dislock";

	public static String getZKLockRootPath() {
		return ZK_LOCK_ROOT;
	}

	/**
	 * 当前数据源的节点，其子节点即该数据源的锁
	 */
	public static String getDataSourcePath() {
		return ZK_LOCK_ROOT + "/" + RuntimeProxy.getInstance().getUserDataSource();
	}

	public static String getLockPath(String lock) {
		return getDataSourcePath() + "/" + lock;
	}
}
