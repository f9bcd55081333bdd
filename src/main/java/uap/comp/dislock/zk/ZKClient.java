/*
 * Wraps one ZooKeeper session for the lock service, taking hosts and session timeout from the
 * ZooKeeper lock environment. The constructor opens the session and blocks on a one-shot latch
 * that the inner watcher releases on SyncConnected, while an AuthFailed event hands the client to
 * ZKConnManager to be replaced. Depending on the method, node operations turn ZooKeeper errors
 * into a checked ZooKeeperException, a ZKConnectionRuntimeException, or a logged null result.
 * close marks the client as not live, which ZKConnManager checks when it picks a connection.
 */
package uap.comp.dislock.zk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.Op;
import org.apache.zookeeper.OpResult;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.ACL;
import org.apache.zookeeper.data.Stat;

import uap.comp.dislock.common.Logger;
import uap.comp.dislock.common.ZooKeeperException;
import uap.comp.dislock.env.LockEnvForZK;
import uap.comp.dislock.env.LockEnvInit;

public class ZKClient {
	private ZooKeeper zk;

	/**
	 * Counted down once by ConnWatcher on SyncConnected, and initZK waits on it.
	 */
	private CountDownLatch latch = new CountDownLatch(1);

	/**
	 * Slot in ZKConnManager's pool; clientLose uses it to put the replacement client in the same
	 * place.
	 */
	private int poolIndex = 0;

	/**
	 * Cleared only by close; ZKConnManager passes over clients for which this is false.
	 */
	private boolean onLive = true;

	public ZKClient(int index) {
		this.poolIndex = index;
		initZK();
	}

	public int getPoolIndex() {
		return poolIndex;
	}

	/**
	 * The constructor waits until the watcher reports SyncConnected or the thread is interrupted. It
	 * throws ZKConnectionRuntimeException when no session is made within the session timeout.
	 */
	private void initZK() {
		// The lock environment must be a LockEnvForZK, or this cast throws ClassCastException.
		String zkHosts = ((LockEnvForZK) LockEnvInit.getLockEnv())
				.toClientAddress();
		int sessionTimeout = ((LockEnvForZK) LockEnvInit.getLockEnv())
				.getSession_timeout();
		try {
			this.zk = new ZooKeeper(zkHosts, sessionTimeout,
					new ConnWatcher(this));
		} catch (IOException e) {
			Logger.error("init zk error", e);
			throw new ZKConnectionRuntimeException("init zk error", e);
		}

		try {
			if (!this.latch.await(sessionTimeout, TimeUnit.MILLISECONDS)) {
				// Closing before throwing releases the ZooKeeper handle opened above.
				this.close();
				throw new ZKConnectionRuntimeException("zk connection timeout");
			}
		} catch (InterruptedException e) {
			// Interruption is only logged, so the constructor returns and the client may not yet
			// be connected.
			Logger.error("zk connection error", e);
		}
	}

	public String createNode(String path, byte[] data, CreateMode mode)
			throws ZooKeeperException {
		// Nodes get an ACL open to every client.
		List<ACL> acl = ZooDefs.Ids.OPEN_ACL_UNSAFE;
		String result = "";
		try {
			result = this.zk.create(path, data, acl, mode);
		} catch (KeeperException e) {
			// Both failure kinds become the same message, and the cause is not passed on.
			throw new ZooKeeperException("创建节点失败");
		} catch (InterruptedException e) {
			throw new ZooKeeperException("创建节点失败");
		}

		return result;
	}

	/**
	 * Returns true when the node is gone after the call: either deleted here, or the delete raised
	 * a KeeperException but an exists check then finds no node. Returns false if the node still
	 * exists, or if the check or the delete fails in some other way.
	 */
	public boolean delete(String path, int version) {
		try {
			this.zk.delete(path, version);
		} catch (KeeperException e0) {
			boolean exists = false;
			try {
				Stat stat = this.zk.exists(path, false);
				exists = stat != null;
			} catch (Exception e1) {
				return false;
			}
			if (exists)
				return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public Stat exists(String path, boolean watch) {
		Stat stat = null;
		try {
			// Returns null when the node does not exist; ZooKeeper errors become
			// ZKConnectionRuntimeException.
			stat = this.zk.exists(path, watch);
		} catch (KeeperException e) {
			Logger.error(e);
			throw new ZKConnectionRuntimeException("losk serveice connection error");
		} catch (InterruptedException e) {
			Logger.error(e);
			throw new ZKConnectionRuntimeException("losk serveice connection error");
		}
		return stat;
	}

	public List<String> getChildList(String path, boolean watch) {
		try {
			return this.zk.getChildren(path, watch);
		} catch (KeeperException e) {
			Logger.error(e);
			throw new ZKConnectionRuntimeException("losk serveice connection error");
		} catch (InterruptedException e) {
			Logger.error(e);
			throw new ZKConnectionRuntimeException("losk serveice connection error");
		}
	}

	public byte[] getData(String path, boolean watch, Stat stat) {
		byte[] data = null;
		try {
			// On any error this logs and returns null, and when stat is given it is filled with
			// the node's metadata.
			data = this.zk.getData(path, false, stat);
		} catch (KeeperException e) {
			Logger.error("getData error", e);
		} catch (InterruptedException e) {
			Logger.error("getData error", e);
		}
		return data;
	}

	public Stat setData(String path, byte[] data, int version) {
		Stat stat = null;
		try {
			// A KeeperException, including a version mismatch, is logged and makes this return
			// null instead of the new Stat.
			stat = this.zk.setData(path, data, version);
		} catch (KeeperException e) {
			Logger.error("setData error", e);
		} catch (InterruptedException e) {
			Logger.error("setData error", e);
		}
		return stat;
	}

	public boolean isOnlive() {
		return this.onLive;
	}

	public void close() {
		// Cleared before the session is closed, so pool lookups stop choosing this client even if
		// close is interrupted.
		this.onLive = false;
		try {
			this.zk.close();
		} catch (InterruptedException e) {
			Logger.error("close error", e);
		}
	}

	/**
	 * Watcher given to the ZooKeeper constructor; it receives the session's state events.
	 */
	class ConnWatcher implements Watcher {
		ZKClient client;

		ConnWatcher(ZKClient client) {
			this.client = client;
		}

		public void process(WatchedEvent event) {
			if (event.getState() == Watcher.Event.KeeperState.SyncConnected) {
				ZKClient.this.latch.countDown();
			} else if (event.getState() == Watcher.Event.KeeperState.AuthFailed) {
				// clientLose closes this client and sleeps 10 seconds before making a new one, and
				// this all runs inside the watcher callback.
				ZKConnManager.clientLose(this.client);
			}
		}
	}

	/**
	 * Makes every node in one multi, so either all are made or none. Returns the last path made,
	 * or null when none was.
	 */
	public String createNodes(String[] path, List<byte[]> data, CreateMode mode) {
		List<ACL> acl = ZooDefs.Ids.OPEN_ACL_UNSAFE;
		List<Op> ops = new ArrayList<Op>();
		// path and data are paired by index, so data needs at least as many entries as path.
		for (int i = 0; i < path.length; i++)
			ops.add(Op.create(path[i], data.get(i), acl, mode));
		String result = null;
		try {
			// Each result is a create result; the loop keeps the path of the last one, which in a
			// sequential mode carries the assigned suffix.
			for (OpResult opResult : this.zk.multi(ops))
				result = ((OpResult.CreateResult) opResult).getPath();
		} catch (KeeperException e) {
			// On failure none of the nodes are made, and null is returned after logging.
			Logger.error("createNodes error", e);
		} catch (InterruptedException e) {
			Logger.error("createNodes error", e);
		}
		return result;
	}

}
