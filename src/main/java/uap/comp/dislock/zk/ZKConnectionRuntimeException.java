/*
 * Unchecked exception that ZKClient and ZKConnManager throw when a ZooKeeper connection cannot be
 * made or used.
 */
package uap.comp.dislock.zk;

public class ZKConnectionRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ZKConnectionRuntimeException() {
		super();
	}

	public ZKConnectionRuntimeException(String msg) {
		super(msg);
	}

	public ZKConnectionRuntimeException(String msg, Exception e) {
		super(msg,e);
	}
}
