/*
 * Sends address-book IQs and blocks for the reply. The lookup uses GET and the other calls use
 * SET, and every call goes through send, which returns the reply or throws XMPPException.
 */
package org.zalmelor.sparkimpl.plugin.addressbooks;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 通讯录管理：向服务器查询、新建、修改、删除通讯录
 */
public class AddressBooksManager {

	/**
	 * 取得当前用户的全部通讯录
	 */
	public AddressBookInfo getAddressBookInfo(XMPPConnection con) throws XMPPException {
		AddressBookInfo info = new AddressBookInfo();
		info.setType(IQ.Type.GET);
		// The cast needs the reply to be parsed as AddressBookInfo; any other IQ type throws
		// ClassCastException here.
		return (AddressBookInfo) send(con, info);
	}

	/**
	 * 新建或修改通讯录（由条目的operater决定），返回服务器保存后的条目
	 */
	public AddressBookInfo createBookInfo(XMPPConnection con, AddressBookInfo info) throws XMPPException {
		info.setType(IQ.Type.SET);
		return (AddressBookInfo) send(con, info);
	}

	/**
	 * 删除info.getToDel()中的通讯录
	 */
	public void deleteBookInfo(XMPPConnection con, AddressBookInfo info) throws XMPPException {
		// Sends the same SET request as createBookInfo; only the content of info differs, and the
		// reply is discarded.
		info.setType(IQ.Type.SET);
		send(con, info);
	}

	/**
	 * 关闭通讯录窗口时通知服务器
	 */
	public void exit(XMPPConnection con) throws XMPPException {
		AddressBookInfo info = new AddressBookInfo();
		info.setType(IQ.Type.SET);
		AddressBookInfo.AddressbookItem item = new AddressBookInfo.AddressbookItem();
		// The whole request is a single item whose operater is "exit".
		item.setOperater("exit");
		info.setAddressbookItems(item);
		send(con, info);
	}

	/**
	 * The collector is registered before sending, so a fast reply is not missed. No reply within
	 * the timeout, or an ERROR reply, becomes an XMPPException.
	 */
	private IQ send(XMPPConnection con, AddressBookInfo info) throws XMPPException {
		// Create a packet collector to listen for a response.
		PacketCollector collector = con.createPacketCollector(new PacketIDFilter(info.getPacketID()));

		con.sendPacket(info);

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
