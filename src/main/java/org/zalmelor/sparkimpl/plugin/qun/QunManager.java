package org.zalmelor.sparkimpl.plugin.qun;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 群的查询、新建、修改、加入、退出和删除
 */
public class QunManager {

	static {
		// Runs once when the class loads. It makes "quns" replies in this namespace parse as
		// QunInfo, which send casts to.
		ProviderManager.getInstance().addIQProvider("quns", "org:zalmelor:qun", new QunProvider());
	}

	/**
	 * 得到所有的群及其管理员和成员
	 */
	public static QunInfo getQunInfo(XMPPConnection con) throws XMPPException {
		QunInfo info = new QunInfo();
		info.setType(IQ.Type.GET);
		return send(con, info);
	}

	/**
	 * 退出群（operater为delete），或删除toDel中的群
	 */
	public static QunInfo deleteQunInfo(XMPPConnection con, QunInfo info) throws XMPPException {
		// The items and their operater decide between quitting and deleting. This method only
		// marks the IQ as SET.
		info.setType(IQ.Type.SET);
		return send(con, info);
	}

	/**
	 * 加入群（operater为join）
	 */
	public QunInfo joinQun(XMPPConnection con, QunInfo info) throws XMPPException {
		info.setType(IQ.Type.SET);
		return send(con, info);
	}

	/**
	 * 新建（operater为create）或修改（operater为update）群
	 */
	public QunInfo createQunInfo(XMPPConnection con, QunInfo info) throws XMPPException {
		info.setType(IQ.Type.SET);
		return send(con, info);
	}

	/**
	 * Shared by all operations. The collector is registered before the send and cancelled in
	 * finally. A null result means no reply within the reply timeout.
	 */
	private static QunInfo send(XMPPConnection con, QunInfo info) throws XMPPException {
		PacketCollector collector = con.createPacketCollector(new PacketIDFilter(info.getPacketID()));
		IQ result;
		try {
			con.sendPacket(info);
			result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		} finally {
			collector.cancel();
		}
		if (result == null) {
			throw new XMPPException("No response from the server.");
		} else if (result.getType() == IQ.Type.ERROR) {
			throw new XMPPException(result.getError());
		}
		return (QunInfo) result;
	}
}
