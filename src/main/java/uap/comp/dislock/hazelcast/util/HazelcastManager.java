/*
 * Starts a Hazelcast member and stores it in HCClient for the lock services.
 */
package uap.comp.dislock.hazelcast.util;

import com.hazelcast.core.Hazelcast;

import uap.comp.dislock.env.ICacheManager;

public class HazelcastManager implements ICacheManager{

	@Override
	public void initCache() {
		HCClient.setClientInstance(Hazelcast.newHazelcastInstance());	
	}

}
