/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.spark.ui.ChatRoom;

/** Opens one chat room a user, in a window of chat tabs; chats started by others open too. */
public class ChatManager {
	private final Map<String, ChatRoom> rooms = new HashMap<String, ChatRoom>();
	private final JFrame chatFrame = new JFrame("聊天");
	private final JTabbedPane tabs = new JTabbedPane();

	public ChatManager(XMPPConnection con) {
		chatFrame.getContentPane().add(tabs);
		chatFrame.setSize(500, 400);
		con.getChatManager().addChatListener(new ChatManagerListener() {
			public void chatCreated(final Chat chat, boolean createdLocally) {
				if (!createdLocally) {
					// the room must listen before the first message is delivered
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								String jid = StringUtils.parseBareAddress(chat.getParticipant());
								RosterEntry entry = SparkManager.getConnection().getRoster().getEntry(jid);
								if (!rooms.containsKey(jid)) {
									addRoom(jid, entry != null && entry.getName() != null ? entry.getName() : jid, chat);
								}
							}
						});
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			}
		});
	}

	public synchronized ChatRoom activateChat(String jid, String nickname) {
		jid = StringUtils.parseBareAddress(jid);
		ChatRoom room = rooms.get(jid);
		if (room == null) {
			Chat chat = SparkManager.getConnection().getChatManager().createChat(jid, null);
			room = addRoom(jid, nickname, chat);
		}
		tabs.setSelectedComponent(room);
		chatFrame.setVisible(true);
		chatFrame.toFront();
		return room;
	}

	private synchronized ChatRoom addRoom(String jid, String nickname, Chat chat) {
		ChatRoom room = new ChatRoom(chat, nickname);
		rooms.put(jid, room);
		tabs.addTab(nickname, room);
		chatFrame.setVisible(true);
		return room;
	}

	public String getDefaultConferenceService() {
		try {
			Iterator<String> services = MultiUserChat.getServiceNames(SparkManager.getConnection()).iterator();
			if (services.hasNext()) {
				return services.next();
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return "conference." + SparkManager.getConnection().getServiceName();
	}
}
