/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.sparkimpl.plugin.gateways.transports;

public class QQTransport extends Transport {
	public QQTransport(String serviceName) {
		super(serviceName);
	}
}
