package org.zalmelor.sparkimpl.plugin.mycontact;

import java.beans.IntrospectionException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.apache.commons.betwixt.io.BeanReader;
import org.apache.commons.betwixt.io.BeanWriter;
import org.zalmelor.sparkimpl.plugin.mycontact.model.MyContact;
import org.zalmelor.sparkimpl.plugin.mycontact.model.MyContactInfo;
import org.zalmelor.sparkimpl.plugin.mycontact.model.OrgContact;
import org.zalmelor.sparkimpl.plugin.mycontact.model.Organization;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MyContactManager {
	private XMPPConnection xmppConnection;

	public MyContactManager(XMPPConnection connection) {
		xmppConnection = connection;
	}

	public OrgContact findOrgContact(OrgContact orgContact) {
		MyContactIQ myContactIQ = new MyContactIQ();
		myContactIQ.setType(IQ.Type.GET);
		myContactIQ.setCommand("findSupplierContact");
		MyContactInfo myContactInfo = new MyContactInfo();
		Organization org = new Organization();
		org.addOrgContact(orgContact);
		myContactInfo.addSupplierContact(org);
		myContactIQ.setMyContactInfo(myContactInfo);

		// Create a packet collector to listen for a response.
		PacketCollector collector = xmppConnection
				.createPacketCollector(new PacketIDFilter(myContactIQ
						.getPacketID()));

		xmppConnection.sendPacket(myContactIQ);

		// Wait up to the configured reply timeout for a result.
		IQ result = (IQ) collector.nextResult(SmackConfiguration
				.getPacketReplyTimeout());

		// Stop queuing results
		collector.cancel();

		if (result == null) {
			System.out.println("err:No response from the server.");
			return null ;
		} else if (result.getType() == IQ.Type.ERROR) {
			System.out.println("err:"	+ result.getError().getMessage());
			return null;
		}
		
		myContactIQ = (MyContactIQ)result ;
		try {
			if (myContactIQ.getMyContactInfo().getSupplierContacts().size() <= 0) {
				return null;
			}
			return myContactIQ.getMyContactInfo().getSupplierContacts().get(0)
					.getOrgContacts().get(0);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	public MyContactIQ updateMyContact(MyContact mycontact) {
		MyContactIQ myContactIQ = new MyContactIQ();
		myContactIQ.setType(IQ.Type.GET);
		myContactIQ.setCommand("update");
		MyContactInfo myContactInfo = new MyContactInfo();
		myContactInfo.addMyContact(mycontact);
		myContactIQ.setMyContactInfo(myContactInfo);

		// Create a packet collector to listen for a response.
		PacketCollector collector = xmppConnection
				.createPacketCollector(new PacketIDFilter(myContactIQ
						.getPacketID()));

		xmppConnection.sendPacket(myContactIQ);

		// Wait up to the configured reply timeout for a result.
		IQ result = (IQ) collector.nextResult(SmackConfiguration
				.getPacketReplyTimeout());

		// Stop queuing results
		collector.cancel();

		if (result == null) {
			System.out.println("err:No response from the server.");
			return null;
		}
		if  (result.getType() == IQ.Type.ERROR) {
			System.out.println("err:"	+ result.getError().getMessage());
			return null;
		}
		
		return (MyContactIQ) result;

	}

	public MyContactIQ getContactInfo() {

		MyContactIQ myContactIQ = new MyContactIQ();
		myContactIQ.setType(IQ.Type.GET);
		myContactIQ.setCommand("listall");

		// Create a packet collector to listen for a response.
		PacketCollector collector = xmppConnection
				.createPacketCollector(new PacketIDFilter(myContactIQ
						.getPacketID()));

		xmppConnection.sendPacket(myContactIQ);

		// Wait up to the configured reply timeout for a result.
		IQ result = (IQ) collector.nextResult(SmackConfiguration
				.getPacketReplyTimeout());

		// Stop queuing results
		collector.cancel();

		if (result == null) {
			System.out.println("err:No response from the server.");
			return null;
		} else if (result.getType() == IQ.Type.ERROR) {
			System.out.println("err:"	+ result.getError().getMessage());
			return null;
		}
		return (MyContactIQ) result;
	}

	public static String getXml(MyContactInfo myContactInfo) {
		ByteArrayOutputStream outstr = new ByteArrayOutputStream();
		try {
			BeanWriter beanWriter = new BeanWriter(outstr, "UTF-8");
			beanWriter.getXMLIntrospector().register(
					new InputSource(MyContactInfo.class
							.getResourceAsStream("MyContactInfo.xml")));
			beanWriter.write(myContactInfo);
			return outstr.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IntrospectionException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static MyContactInfo getMyContactInfoFromXml(String xml) {
		BeanReader beanReader = new BeanReader();
		try {
			beanReader.registerMultiMapping(new InputSource(MyContactInfo.class
					.getResourceAsStream("MyContactInfo.xml")));
			return (MyContactInfo) beanReader
					.parse(new StringReader(xml));
		} catch (IntrospectionException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return null;
	}
}
