/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.ui.conferences;

import java.util.Collection;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.spark.SparkManager;

public class ConferenceUtils {
	/** Creates the room on the conference service and invites the users. */
	public static MultiUserChat createPrivateConference(String serviceName, String message,
			String roomName, Collection<String> jids) throws XMPPException {
		MultiUserChat chat = new MultiUserChat(SparkManager.getConnection(),
				roomName.replace(' ', '_').toLowerCase() + "@" + serviceName);
		// joining creates the room; the configuration form unlocks it
		chat.join(SparkManager.getSessionManager().getUsername());
		chat.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		for (String jid : jids) {
			chat.invite(jid, message);
		}
		return chat;
	}
}
