/*
 * Redis lock service whose isLocked returns false for any lock.
 */
package uap.comp.dislock.redis.util;

import uap.comp.dislock.AbstractDisLock;

public class LockServiceImplbyRedis  extends AbstractDisLock{
	@Override
	public boolean isLocked(String lock) {
		return false;
	}

}
