package uap.comp.dislock.hazelcast.util;

import com.hazelcast.core.HazelcastInstance;

/**
 * Holds the Hazelcast member that HazelcastManager.initCache started in this JVM; lock calls use
 * its locks and maps.
 */
public class HCClient {

	private static HazelcastInstance instance = null;

	static void setClientInstance(HazelcastInstance hazelcast) {
		instance = hazelcast;
	}

	public static HazelcastInstance getClientInstance() {
		return instance;
	}
}
