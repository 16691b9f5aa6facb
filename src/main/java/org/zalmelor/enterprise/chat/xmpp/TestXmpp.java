/*
 * Standalone program that connects to an XMPP server, logs in, prints the body of every incoming
 * message, opens a chat with one fixed contact, announces availability, lists the roster and sends
 * one greeting. The packet listener is added right after login, so messages that arrive during the
 * rest of setup are printed too.
 */
package org.zalmelor.enterprise.chat.xmpp;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class TestXmpp {
	public static void main(String[] args) throws InterruptedException {
		// The host comes from the xmpp.host system property, with a fixed fallback; 5222 is the
		// standard XMPP client port.
		ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty("xmpp.host", "192.168.1.40"), 5222,"chat.example");
		config.setReconnectionAllowed(true);
		XMPPConnection connection = new XMPPConnection(config);
		

		Chat chat = null;
		try {
			connection.connect();
			connection.login("wangfang", "PASSWORD","Spark");
			
			connection.addPacketListener(new PacketListener() {
				
				@Override
				public void processPacket(Packet packet) {
					// A null filter passes every packet, so presence and IQ packets also arrive
					// here and this check skips them.
					if(packet instanceof Message){
						 Message message = (Message) packet ;
						 System.out.println(message.getBody());
					}
					
				}
			}, null);
			 chat = connection.getChatManager().createChat(
						"zhaolei@chat.example", null);
			 
			Presence presence = new Presence(Presence.Type.available);
			connection.sendPacket(presence);
			Roster roster = connection.getRoster();
		
			for(RosterEntry entity:roster.getEntries()){
				System.out.println(entity.getUser()+":"+entity.getName());
			}
			 
			chat.sendMessage("你好，我是王芳");
		} catch (XMPPException e) {
			e.printStackTrace();
		}

		// Keeps the main thread alive so the listener keeps printing messages; the program runs
		// until it is killed.
		while (true) {
			Thread.sleep(1000);
		}
	}
}
