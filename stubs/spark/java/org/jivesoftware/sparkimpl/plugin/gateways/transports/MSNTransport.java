/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.sparkimpl.plugin.gateways.transports;

public class MSNTransport extends Transport {
	public MSNTransport(String serviceName) {
		super(serviceName);
	}
}
