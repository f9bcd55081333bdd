/*
 * Checked exception for ZooKeeper connection failures, with an optional message and cause.
 */
package uap.comp.dislock.zk;

public class ZKConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ZKConnectionException() {
		super();
	}

	public ZKConnectionException(String msg) {
		super(msg);
	}

	public ZKConnectionException(String msg, Exception e) {
		super(msg,e);
	}
}
