/*
 * Stores and fetches a token through a request/reply exchange. findToken sends GET findToken and
 * parses the reply's text into a key and a secret. saveToken builds that XML and sends SET
 * saveToken. Both go through send, which waits for the reply with the same packet id.
 */
package org.zalmelor.sparkimpl.plugin.wangpan;

import com.kuaipan.client.model.AccessToken;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 把用户的快盘令牌存在服务器上（com:zalmelor:wangpan）。应答由 WangpanPanel 注册的 IQProvider 解析。
 */
public class WangpanManager {
	private XMPPConnection xmppConnection;

	public WangpanManager(XMPPConnection connection) {
		xmppConnection = connection;
	}

	/**
	 * 服务器上存的令牌，没有时（或取不到时）为 null。
	 */
	public AccessToken findToken() {
		try {
			WangpanIQ result = (WangpanIQ) send(IQ.Type.GET, "findToken", null);
			String xml = (String) result.getReturnObject();
			// A missing stored token arrives as empty text and is treated like no token.
			if (xml == null || xml.trim().length() == 0) {
				return null;
			}
			Document doc = DocumentHelper.parseText(xml);
			Element token = doc.getRootElement();
			return new AccessToken(token.elementText("key"), token.elementText("secret"));
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 存令牌；token 为 null 时删除服务器上存的令牌。
	 */
	public void saveToken(AccessToken token) throws XMPPException {
		// A null token sends an empty string, which still writes an empty content element.
		String xml = "";
		if (token != null) {
			xml = "<token><key>" + StringUtils.escapeForXML(token.key) + "</key><secret>"
					+ StringUtils.escapeForXML(token.secret) + "</secret></token>";
		}
		send(IQ.Type.SET, "saveToken", xml);
	}

	/**
	 * The collector is set up before sending, so a quick reply is caught.
	 */
	private IQ send(IQ.Type type, String command, String content) throws XMPPException {
		WangpanIQ wangpanIQ = new WangpanIQ();
		wangpanIQ.setType(type);
		wangpanIQ.setCommand(command);
		wangpanIQ.setReturnObject(content);

		// Create a packet collector to listen for a response.
		PacketCollector collector = xmppConnection
				.createPacketCollector(new PacketIDFilter(wangpanIQ.getPacketID()));

		xmppConnection.sendPacket(wangpanIQ);

		// Wait up to the configured reply timeout for a result.
		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

		// Stop queuing results
		collector.cancel();

		if (result == null) {
			throw new XMPPException("No response from the server.");
		} else if (result.getType() == IQ.Type.ERROR) {
			throw new XMPPException(result.getError());
		}
		return result;
	}
}
