/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.ui;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;

/** The transcript of a chat room. */
public class TranscriptWindow extends JTextPane {
	public TranscriptWindow() {
		setEditable(false);
	}

	public void insertMessage(String nickname, String body) {
		try {
			getDocument().insertString(getDocument().getLength(), nickname + ": " + body + "\n", null);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}
}
