package org.zalmelor.sparkimpl.plugin.vcard;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 向服务器查询当前用户的总结是否已提交
 */
public class MyVcardManager {
	private XMPPConnection xmppConnection;

	public MyVcardManager(XMPPConnection connection) {
		xmppConnection = connection;
	}

	public MyVcardInfo getMyVcardInfo() throws XMPPException {
		MyVcardInfo info = new MyVcardInfo();
		info.setType(IQ.Type.GET);

		// Create a packet collector to listen for a response.
		PacketCollector collector = xmppConnection.createPacketCollector(new PacketIDFilter(info.getPacketID()));

		xmppConnection.sendPacket(info);

		// Wait up to the configured reply timeout for a result.
		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

		// Stop queuing results
		collector.cancel();

		if (result == null) {
			throw new XMPPException("No response from the server.");
		} else if (result.getType() == IQ.Type.ERROR) {
			throw new XMPPException(result.getError());
		}
		return (MyVcardInfo) result;
	}
}
