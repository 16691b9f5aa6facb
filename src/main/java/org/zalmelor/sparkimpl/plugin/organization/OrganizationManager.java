package org.zalmelor.sparkimpl.plugin.organization;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 向服务器取得公司的机构树
 */
public class OrganizationManager {
	private XMPPConnection xmppConnection;

	public OrganizationManager(XMPPConnection connection) {
		xmppConnection = connection;
	}

	/**
	 * Sends a GET organization query and waits for the reply with the same packet ID. Throws if no
	 * reply comes within the reply timeout, or if the reply is an error.
	 */
	public OrganizationInfo getOrganizationInfo() throws XMPPException {
		OrganizationInfo info = new OrganizationInfo();
		info.setType(IQ.Type.GET);

		// Create a packet collector to listen for a response.
		PacketCollector collector = xmppConnection.createPacketCollector(new PacketIDFilter(info.getPacketID()));

		IQ result;
		// The collector exists before the send, so a fast reply cannot be missed. The finally
		// block cancels it even when sending throws.
		try {
			xmppConnection.sendPacket(info);

			// Wait up to the configured reply timeout for a result.
			result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		} finally {
			// Stop queuing results
			collector.cancel();
		}

		if (result == null) {
			throw new XMPPException("No response from the server.");
		} else if (result.getType() == IQ.Type.ERROR) {
			throw new XMPPException(result.getError());
		}
		return (OrganizationInfo) result;
	}
}
