/*
 * Static access point for the client's shared session and message-event managers, plus checks on
 * the user's domain and the configured server. Both managers are created lazily on first request
 * and then reused. getConnection reads the session manager field directly, so getSessionManager
 * must have been called before it or before getMessageEventManager.
 */
package org.zalmelor.enterprise.chat.xmpp.manager;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class EnterSparkManager {
    private static SessionManager sessionManager;
    private static MessageEventManager messageEventManager;

    private EnterSparkManager() {
    }

    public static SessionManager getSessionManager() {
        if (sessionManager == null) {
            sessionManager = new SessionManager();
        }

        return sessionManager;
    }
    
    
    /**
     * Return the XMPPConnection currently being used by this client.
     * 
     * @return the XMPPConnection.
     */
    public static XMPPConnection getConnection() {
        return sessionManager.getConnection();
    }


    /**
     * Determines whether the specified user is in the same domain
     * as the currently authenticated user.
     *
     * @param jid the jid representing the user.
     * @return true if the user represented refers to user in our domain.
     */
    public static boolean isEnterpriseJId(String jid) {
        // Strips any resource, so user@host/res becomes user@host before the domain is compared.
        jid = StringUtils.parseBareAddress(jid);
        XMPPConnection con = getSessionManager().getConnection();

        if (con != null && con.isConnected()) {
            String host = con.getServiceName();
            int index = jid.indexOf("@");
            if (index > 0) {
                jid = jid.substring(index+1, jid.length());
                if (jid.equals(host)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
	 * 判断登录的是否为中心服务器，需根据中心服务器用户名和密码验证获取通信录
	 */
	public static boolean isLoginCenterServer() {
		// Compares the tele host with the center.server resource string when the tele login box
		// setting is "true", and otherwise compares the XMPP host; with no XMPP host configured,
		// the login counts as the center server.
		LocalPreferences localPref = SettingsManager.getLocalPreferences();
		boolean hostPortConfigured = localPref.getXmppHost() != null
				&& !localPref.getXmppHost().equals("");
		boolean TeleLoginBoxConfigured = localPref.getTeleLoginBox().equals(
				"true") ? true : false;

		String serverName = Res.getString("center.server");
		if (TeleLoginBoxConfigured) {
			if (localPref.getTeleXmppHost().equalsIgnoreCase(serverName)) {
				return true;
			}
		} else {
			if (hostPortConfigured) {
				if (localPref.getXmppHost().equalsIgnoreCase(serverName)) {
					return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}  
	
	/**
	 * Built once from the connection present at the first call; later calls return the same
	 * instance even if the connection has changed.
	 */
	public static MessageEventManager getMessageEventManager() {
		if(messageEventManager==null){
			messageEventManager = new MessageEventManager(getConnection());
		}
		return messageEventManager;
	}

}
