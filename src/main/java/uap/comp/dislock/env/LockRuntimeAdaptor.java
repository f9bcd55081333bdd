/*
 * Default runtime that returns fixed values: user "uap", data source "design" (also the only name
 * listed) and server "defaultServer"; subclass it to change any of them.
 */
package uap.comp.dislock.env;

/**
 * 锁运行时
 */
public class LockRuntimeAdaptor implements ILockRuntime {

	public String getUserID() {
		return "uap";
	}

	public String getDatasource() {
		return "design";
	}

	public String[] getDataSourceNames() {
		return new String[] { "design" };
	}

	public String getServerName() {
		return "defaultServer";
	}
}
