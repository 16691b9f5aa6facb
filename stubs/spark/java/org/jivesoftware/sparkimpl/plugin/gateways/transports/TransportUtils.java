/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.sparkimpl.plugin.gateways.transports;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;

/** XEP-0077 registration at a gateway, with Smack's Registration packet. */
public class TransportUtils {

	public static boolean isRegistered(XMPPConnection con, Transport transport) {
		try {
			IQ result = send(con, transport.getServiceName(), IQ.Type.GET, null);
			return result instanceof Registration && ((Registration) result).getAttributes() != null
					&& ((Registration) result).getAttributes().containsKey("registered");
		} catch (XMPPException e) {
			return false;
		}
	}

	public static void registerUser(XMPPConnection con, String gatewayDomain, String username,
			String password, String nickname) throws XMPPException {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("username", username);
		attributes.put("password", password);
		if (nickname != null) {
			attributes.put("nick", nickname);
		}
		send(con, gatewayDomain, IQ.Type.SET, attributes);
	}

	public static void unregister(XMPPConnection con, String gatewayDomain) throws XMPPException {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("remove", "");
		send(con, gatewayDomain, IQ.Type.SET, attributes);
	}

	private static IQ send(XMPPConnection con, String to, IQ.Type type,
			Map<String, String> attributes) throws XMPPException {
		Registration registration = new Registration();
		registration.setType(type);
		registration.setTo(to);
		registration.setAttributes(attributes);
		PacketCollector collector = con.createPacketCollector(new PacketIDFilter(registration.getPacketID()));
		con.sendPacket(registration);
		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (result == null) {
			throw new XMPPException("No response from the server.");
		}
		if (result.getType() == IQ.Type.ERROR) {
			throw new XMPPException(result.getError());
		}
		return result;
	}
}
