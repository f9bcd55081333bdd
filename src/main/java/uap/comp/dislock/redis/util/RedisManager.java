/*
 * Redis cache manager whose initCache does nothing at all.
 */
package uap.comp.dislock.redis.util;

import uap.comp.dislock.env.ICacheManager;

public class RedisManager implements ICacheManager{
	@Override
	public void initCache() {
	}

}
