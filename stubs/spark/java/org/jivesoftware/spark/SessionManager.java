/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark;

import org.jivesoftware.smack.XMPPConnection;

/** The session of the logged-in user. */
public class SessionManager {
	private XMPPConnection connection;
	private String username;
	private String password;
	private String serverAddress;
	private String jid;

	public void initializeSession(XMPPConnection connection, String username, String password) {
		this.connection = connection;
		this.username = username;
		this.password = password;
		this.serverAddress = connection.getServiceName();
		this.jid = connection.getUser();
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public String getJID() {
		return jid;
	}
}
