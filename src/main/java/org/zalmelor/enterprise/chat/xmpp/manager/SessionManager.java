package org.zalmelor.enterprise.chat.xmpp.manager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.zalmelor.enterprise.chat.xmpp.ui.EnterpriseRetryPanel;
import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.spark.Workspace;
import org.jivesoftware.spark.ui.PresenceListener;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.plugin.manager.Features;

public class SessionManager implements ConnectionListener {
	private XMPPConnection connection;
	private PrivateDataManager personalDataManager;

	private String serverAddress;
	private String username;
	private String password;
	private String JID;

	private List<PresenceListener> presenceListeners = new ArrayList<PresenceListener>();

	private String userBareAddress;

	/**
	 * 封装着服务器的基本功能信息
	 */
	private DiscoverItems discoverItems;

	public void initializeSession(XMPPConnection connection, String username,
			String password) {
		this.connection = connection;
		connection.addConnectionListener(this);
		this.username = username;
		this.password = password;
		userBareAddress = StringUtils.parseBareAddress(connection.getUser());
		if (getConnection() != null)
			personalDataManager = new PrivateDataManager(getConnection());

		discoverItems();
		// Register the features provider.
		ProviderManager.getInstance().addExtensionProvider("event",
				"http://jabber.org/protocol/disco#info",
				new Features.Provider());
	}

	public boolean isSessionValidate() {
		if (connection != null) {
			if (connection.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取服务器的信息
	 */
	private void discoverItems() {
		// Get the global discovery manager
		ServiceDiscoveryManager disco = ServiceDiscoveryManager
				.getInstanceFor(connection);
		try {
			discoverItems = disco.discoverItems(connection.getServiceName());
		} catch (XMPPException e) {
			Log.error(e);
			discoverItems = new DiscoverItems();
		}
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	/**
	 * Returns the address of the XMPP server, such as jivesoftware.com or
	 * jetspeed.org, as specified after the '@'.
	 *
	 * @return the address of the XMPP server.
	 */
	public String getServerAddress() {
		return serverAddress;
	}

	/**
	 * Sets the server address of this user.
	 *
	 * @param address
	 *            the server address.
	 */
	public void setServerAddress(String address) {
		serverAddress = address;
	}

	/**
	 * Changes the presence of the user to available, away, etc.
	 *
	 * @param presence
	 *            the presence of the user.
	 */
	public void changePresence(Presence presence) {
		for (PresenceListener listener : new ArrayList<PresenceListener>(
				presenceListeners)) {
			listener.presenceChanged(presence);
		}

		if (connection != null && connection.isConnected()) {
			connection.sendPacket(presence);
		}
	}

	/**
	 * Adds a new <code>PresenceListener</code> to be notified of the user's
	 * presence changes based on user initiated actions.
	 *
	 * @param listener
	 *            the presence listener.
	 */
	public void addPresenceListener(PresenceListener listener) {
		presenceListeners.add(listener);
	}

	public void removePresenceListener(PresenceListener listener) {
		presenceListeners.remove(listener);
	}

	/**
	 * Returns the user's bare XMPP address.
	 *
	 * @return the user's XMPP address.
	 */
	public String getBareAddress() {
		return userBareAddress;
	}

	/**
	 * Returns the discovered items of the server. This information
	 * is cached on sign-in.
	 *
	 * @return the discovered information of the server.
	 */
	public DiscoverItems getDiscoveredItems() {
		return discoverItems;
	}

	/**
	 * Configure the to use an active connection.
	 *
	 * @param con
	 *            the connection to use.
	 */
	public void setConnection(XMPPConnection con) {
		connection = con;
	}

	/**
	 * Returns the username used to login. This is not the full JID, but instead
	 * the username such as "derek" in "derek@jivesoftware.com".
	 *
	 * @return the username.
	 */
	public String getUsername() {
		return StringUtils.unescapeNode(username);
	}

	/**
	 * Returns the password used to login to the server.
	 *
	 * @return the password used to login.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Returns the user Jabber ID.
	 *
	 * @return the jabber id.
	 */
	public String getJID() {
		return JID;
	}

	/**
	 * Sets the Jabber ID for the current use
	 */
	public void setJID(String jid) {
		JID = jid;
	}

	/**
	 * Returns the PrivateDataManager used to store and retrieve private data
	 * from the server.
	 *
	 * @return the PrivateDataManager use to store and retrieve private data
	 *         from the server
	 */
	public PrivateDataManager getPersonalDataManager() {
		return personalDataManager;
	}

	// Connection methods

	public void connectionClosed() {
		System.out.println("链接中心服务器的链接关闭了") ;
		changeContactListPanel("与中心服务器的链接关闭了");
	}

	public void connectionClosedOnError(Exception e) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Presence presence = new Presence(Presence.Type.unavailable);
				changePresence(presence);
				changeContactListPanel("中心服务器端出错，断开了连接");
				System.out.println("链接关闭时出错了") ;
				Log.debug("Connection closed on error.: " + e.getMessage());
			}
		});
	}
	

	private EnterpriseRetryPanel enterpriseRetryPanel;
	public void changeContactListPanel(String message) {
		if (connection != null) {
			if(!connection.isConnected()){
				Workspace workspace = Workspace.getInstance();
				int index = workspace.getWorkspacePane().indexOfTab(
						Res.getString("tab.contacts"));

				if (index >= 0) {
					workspace.getWorkspacePane().removeTabAt(index);
				}
				if (enterpriseRetryPanel == null) {
					enterpriseRetryPanel = new EnterpriseRetryPanel();
				}
				enterpriseRetryPanel.setClosedOnError(false);
				enterpriseRetryPanel.setDisconnectReason(message);
				workspace.getWorkspacePane().addTab(
						Res.getString("tab.contacts"), enterpriseRetryPanel);
			}
		}     
		
	}

	public void reconnectingIn(int seconds) {

	}

	public void reconnectionSuccessful() {

	}

	public void reconnectionFailed(Exception e) {

	}

}
