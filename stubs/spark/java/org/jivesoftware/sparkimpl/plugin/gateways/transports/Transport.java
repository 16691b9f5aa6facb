/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.sparkimpl.plugin.gateways.transports;

/** A gateway to another IM network, found on the server by disco. */
public abstract class Transport {
	private final String serviceName;

	protected Transport(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public boolean requiresUsername() {
		return true;
	}

	public boolean requiresPassword() {
		return true;
	}
}
