package uap.comp.dislock.zk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.data.Stat;

import uap.comp.dislock.AbstractDisLock;
import uap.comp.dislock.common.LockCacheRuntimeException;
import uap.comp.dislock.common.LockInfo;
import uap.comp.dislock.common.LockItem;
import uap.comp.dislock.hazelcast.util.HCLockUtil;
import uap.comp.dislock.zk.ZKClient;
import uap.comp.dislock.zk.ZKConnManager;

/**
 * Each lock is a persistent node under the current data source's node, holding its LockInfo; it
 * stays until its last holder unlocks. The rules are LockServiceImplbyHC's. Every write carries
 * the version that was read, so a writer that another got ahead of reads again and retries.
 */
public class LockServiceImplbyZK extends AbstractDisLock {

	@Override
	public boolean lock(String lock, byte mode) {
		return this.lock(new String[] { lock }, mode);
	}

	@Override
	public boolean lock(String[] locks, byte mode) {
		// Duplicate names collapse into one; either all are locked or none.
		Set<String> ls = new LinkedHashSet<String>(Arrays.asList(locks));
		ZKClient client = ZKConnManager.getConnection();
		Boolean locked = null;
		while (locked == null)
			locked = this.tryLock(client, ls, mode);
		return locked;
	}

	/**
	 * TRUE or FALSE as the locks are granted or refused; null when another writer got in between,
	 * after what this try wrote has been taken back.
	 */
	private Boolean tryLock(ZKClient client, Set<String> ls, byte mode) {
		List<String> written = new ArrayList<String>();
		List<String> paths = new ArrayList<String>();
		List<byte[]> data = new ArrayList<byte[]>();
		Map<String, LockInfo> joins = new LinkedHashMap<String, LockInfo>();
		Map<String, Stat> stats = new LinkedHashMap<String, Stat>();
		for (String l : ls) {
			Stat stat = new Stat();
			LockInfo info = this.read(client, l, stat);
			LockInfo mine = HCLockUtil.getLockInfo(l, mode);
			if (info == null) {
				written.add(l);
				paths.add(NodePathUtil.getLockPath(l));
				data.add(toBytes(mine));
			} else if (mode == LockInfo.EXCLUSIVE || info.getMode() == LockInfo.EXCLUSIVE) {
				return false;
			} else {
				info.getLockItems().addAll(mine.getLockItems());
				joins.put(l, info);
				stats.put(l, stat);
			}
		}
		if (!paths.isEmpty()
				&& client.createNodes(paths.toArray(new String[0]), data, CreateMode.PERSISTENT) == null) {
			// Read again only if another made one of them meanwhile; else they cannot be made.
			for (String path : paths)
				if (client.exists(path, false) != null)
					return null;
			return false;
		}
		for (Map.Entry<String, LockInfo> join : joins.entrySet()) {
			String path = NodePathUtil.getLockPath(join.getKey());
			if (client.setData(path, toBytes(join.getValue()), stats.get(join.getKey()).getVersion()) == null) {
				this.unlock(written.toArray(new String[0]));
				return null;
			}
			written.add(join.getKey());
		}
		return true;
	}

	@Override
	public void unlock(String lock) {
		this.removeItems(ZKConnManager.getConnection(), lock, HCLockUtil.getUserID(), null, false);
	}

	@Override
	public void unlock(String[] locks) {
		for (String l : new LinkedHashSet<String>(Arrays.asList(locks)))
			this.unlock(l);
	}

	@Override
	public boolean unlockByUser(String userID) {
		return this.removeFromAll(userID, null);
	}

	@Override
	public boolean unlockByServer(String serverName) {
		return this.removeFromAll(null, serverName);
	}

	private boolean removeFromAll(String user, String server) {
		ZKClient client = ZKConnManager.getConnection();
		for (String l : client.getChildList(NodePathUtil.getDataSourcePath(), false))
			this.removeItems(client, l, user, server, true);
		return true;
	}

	/**
	 * Removes the items of that user, or of that server (a null filter matches any): all of them,
	 * or only the first. The node is deleted when no item remains.
	 */
	private void removeItems(ZKClient client, String lock, String user, String server, boolean all) {
		String path = NodePathUtil.getLockPath(lock);
		while (true) {
			Stat stat = new Stat();
			LockInfo info = this.read(client, lock, stat);
			if (info == null)
				return;
			List<LockItem> items = info.getMode() == LockInfo.EXCLUSIVE
					? new ArrayList<LockItem>(Arrays.asList(info.getItem())) : info.getLockItems();
			int before = items.size();
			Iterator<LockItem> iter = items.iterator();
			while (iter.hasNext() && (all || items.size() == before)) {
				LockItem item = iter.next();
				if ((user == null || user.equals(item.getUser()))
						&& (server == null || server.equals(item.getMachine())))
					iter.remove();
			}
			if (items.size() == before)
				return;
			if (items.isEmpty() ? client.delete(path, stat.getVersion())
					: client.setData(path, toBytes(info), stat.getVersion()) != null)
				return;
		}
	}

	@Override
	public boolean isLocked(String lock) {
		return ZKConnManager.getConnection().exists(NodePathUtil.getLockPath(lock), false) != null;
	}

	@Override
	public LockInfo[] getLocks() {
		ZKClient client = ZKConnManager.getConnection();
		List<LockInfo> infos = new ArrayList<LockInfo>();
		for (String l : client.getChildList(NodePathUtil.getDataSourcePath(), false)) {
			LockInfo info = this.read(client, l, new Stat());
			if (info != null)
				infos.add(info);
		}
		return infos.toArray(new LockInfo[0]);
	}

	/**
	 * The lock's LockInfo, with its version in stat; null when there is no such lock.
	 */
	private LockInfo read(ZKClient client, String lock, Stat stat) {
		String path = NodePathUtil.getLockPath(lock);
		if (client.exists(path, false) == null)
			return null;
		byte[] data = client.getData(path, false, stat);
		if (data == null)
			return null;
		try {
			return (LockInfo) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
		} catch (IOException e) {
			throw new LockCacheRuntimeException("read lock error::" + path, e);
		} catch (ClassNotFoundException e) {
			throw new LockCacheRuntimeException("read lock error::" + path, e);
		}
	}

	private static byte[] toBytes(LockInfo info) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(info);
			out.close();
		} catch (IOException e) {
			throw new LockCacheRuntimeException("write lock error::" + info.getPK(), e);
		}
		return bytes.toByteArray();
	}
}
