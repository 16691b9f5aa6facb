/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.ui;

import java.awt.BorderLayout;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.sparkimpl.plugin.emoticons.MyFont;
import org.jivesoftware.sparkimpl.plugin.filetransfer.transfer.ui.SendEmail;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/** A one-to-one chat on a Smack Chat: transcript, input, font button and the e-mail panel. */
public class ChatRoom extends JPanel implements MessageListener {
	private final Chat chat;
	private final String nickname;
	private final TranscriptWindow transcriptWindow = new TranscriptWindow();
	private final TextArea inputArea = new TextArea("", 3, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);

	public ChatRoom(Chat chat, String nickname) {
		super(new BorderLayout());
		this.chat = chat;
		this.nickname = nickname;
		chat.addMessageListener(this);
		int size = SettingsManager.getLocalPreferences().getChatRoomFontSize();
		inputArea.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, size));
		transcriptWindow.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, size));

		final JButton fontButton = new JButton("字体");
		fontButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JPopupMenu popup = new JPopupMenu();
				// heavyweight, so that the AWT input area does not cover it
				popup.setLightWeightPopupEnabled(false);
				popup.add(new MyFont(popup, ChatRoom.this));
				popup.show(fontButton, 0, fontButton.getHeight());
			}
		});
		JButton sendButton = new JButton("发送");
		sendButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendMessage();
			}
		});
		inputArea.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					e.consume();
					sendMessage();
				}
			}
		});
		JPanel tools = new JPanel(new BorderLayout());
		tools.add(fontButton, BorderLayout.WEST);
		tools.add(new SendEmail(), BorderLayout.CENTER);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(tools, BorderLayout.NORTH);
		bottom.add(inputArea, BorderLayout.CENTER);
		bottom.add(sendButton, BorderLayout.EAST);
		add(new JScrollPane(transcriptWindow), BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);
	}

	public void sendMessage() {
		String text = inputArea.getText().trim();
		if (text.length() == 0) {
			return;
		}
		try {
			chat.sendMessage(text);
		} catch (XMPPException e) {
			throw new IllegalStateException(e);
		}
		inputArea.setText("");
		transcriptWindow.insertMessage("我", text);
	}

	public void processMessage(Chat chat, final Message message) {
		if (message.getBody() != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					transcriptWindow.insertMessage(nickname, message.getBody());
				}
			});
		}
	}

	public TextArea getChatInputTextAreaEditor() {
		return inputArea;
	}

	public TranscriptWindow getTranscriptWindow() {
		return transcriptWindow;
	}
}
