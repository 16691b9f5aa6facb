/*
 * Builds a Swing chat window and runs a text protocol over a socket. The constructor lays out a
 * read-only transcript, a roster tree, a receiver combo box, an input area and a send button. It
 * also starts a one-second timer that refreshes and re-expands the tree. receive reads the socket
 * and acts on each message's prefix, either updating the roster state (userNameMap, rosterNode and
 * receiverCombo, kept in step) or printing a line. send frames the input as
 * "<usermessage>==target==text" and echoes it locally. In this class, actionPerformed and the
 * window callbacks are empty.
 */
package org.zalmelor.enterprise.chat;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.component.CheckNode;
import org.jivesoftware.spark.util.GraphicUtils;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class BaseFrame extends JFrame implements ActionListener, WindowListener {
	private static final long serialVersionUID = 1L;
	protected int lineCount = 0;
	protected JButton sendButton = new JButton("发送");
	/**
	 * Holds the prompt entry first, then one user key per known user; send uses the selected item
	 * as the message target.
	 */
	protected JComboBox receiverCombo = new JComboBox();

	protected ArrayList<String> userIPs = new ArrayList<String>();

	/**
	 * Maps a user key to its display name. receive checks it to skip duplicate logins, reads it to
	 * label incoming messages and removes keys on logout.
	 */
	protected HashMap<String, String> userNameMap = new HashMap();// userip,username
	protected JTextPane textArea = new JTextPane();
	protected JScrollPane scrollPanel = null;

	/**
	 * Root of the roster tree. Each child is a CheckNode whose user object is the display name and
	 * whose associated object is the user key.
	 */
	protected CheckNode rosterNode = new CheckNode("客 户 名 单   ");

	/**
	 * AWT input area for the outgoing message; send reads, trims and then clears its text.
	 */
	protected TextArea textField;

	protected final JTree tree = new JTree(rosterNode);
	protected JScrollPane treePane;
	protected StyledDocument doc = null;
	protected SimpleAttributeSet attrSet = new SimpleAttributeSet();
	/**
	 * Created and started by the titled constructor and stopped when the connection drops, which
	 * ends the periodic tree refresh.
	 */
	protected Timer timer = null;

	protected Box sendModeBox = Box.createHorizontalBox();
	/**
	 * Choose whether Enter or Ctrl+Enter sends; buttonGroup makes them exclusive, Enter starts
	 * selected, and MyServerFrame reads them in its key handler.
	 */
	protected JRadioButton enterSendJRB, ctrlEnterSendJRB;
	protected ButtonGroup buttonGroup = new ButtonGroup();

	/**
	 * Builds no components and leaves doc, textField and timer unset, so appendText, send and
	 * receive need an instance made by the titled constructor.
	 */
	public BaseFrame() {

	}

	/**
	 * Lays out a grid bag with six cells. The transcript (0,0) and roster tree (1,0) take all
	 * vertical stretch. The send-mode radios sit at (0,1), the input area (0,2) beside the
	 * receiver combo (1,2), and the send button at (0,3).
	 */
	public BaseFrame(String frameTitle) {
		JPanel sendModePanel = new JPanel(new GridBagLayout());
		enterSendJRB = new JRadioButton("按enter发送");

		ctrlEnterSendJRB = new JRadioButton("按ctrl+enter发送");

		enterSendJRB.setSelected(true);

		sendModePanel.add(enterSendJRB, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		sendModePanel.add(ctrlEnterSendJRB, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		buttonGroup.add(enterSendJRB);
		buttonGroup.add(ctrlEnterSendJRB);

		sendModeBox.add(Box.createHorizontalStrut(8));
		sendModeBox.add(sendModePanel);

		this.setLayout(new GridBagLayout());

		// The root's associated object is the prompt text and its user object is non-null, so a
		// click on the root sets the combo back to the prompt entry.
		rosterNode.setAssociatedObject("请选择发送人");

		textField = new TextArea("", 3, 35, TextArea.SCROLLBARS_VERTICAL_ONLY);

		expandTree(tree);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setCellRenderer(null);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// With a toggle count of 1000, clicking practically never collapses or expands a node, so
		// single clicks only select a receiver.
		tree.setToggleClickCount(1000);
		tree.putClientProperty("JTree.lineStyle", "Angled");

		treePane = new JScrollPane(tree);
		tree.addMouseListener(new NodeSelectionListener(tree));

		treePane.setBorder(BorderFactory.createTitledBorder(""));

		this.setResizable(true);
		this.addWindowListener(this);
		this.setTitle(frameTitle);
		// 设置窗口标题图标
		this.setIconImage(SparkManager.getApplicationImage().getImage());
		LocalPreferences pref = SettingsManager.getLocalPreferences();
		// The input area follows the chat room font size from the local preferences, while
		// transcript lines always get the fixed 14 point from getAttrSet.
		int fontSize = pref.getChatRoomFontSize();
		textField.setFont(new Font("Dialog", Font.PLAIN, fontSize));

		sendButton.setEnabled(true); // 设置发送按钮为可用
		sendButton.setSize(80, 25);

		receiverCombo.setSize(250, 25);
		receiverCombo.addItem("请选择发送人");
		sendButton.addActionListener(this);
		// appendText always inserts at the end of this document; the pane is not editable, so only
		// code writes to the transcript.
		doc = textArea.getStyledDocument(); // 得到文档流
		textArea.setEditable(false);
		scrollPanel = new JScrollPane(textArea);
		scrollPanel.setAutoscrolls(true);

		treePane.setSize(500, 200);

		add(scrollPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		add(receiverCombo, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		add(sendModeBox, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		add(treePane, new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 100, 0));

		add(textField, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 0), 0, 0));

		add(sendButton, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		// pack first computes preferred sizes; setSize then replaces them with a fixed 600x370
		// before the window is centered.
		this.pack();
		this.setSize(600, 370);

		GraphicUtils.centerWindowOnScreen(this);
		// Once a second, updateUI reinstalls the tree's UI. This lets the tree show nodes that
		// receive adds or removes directly on rosterNode, since that fires no model events.
		// expandTree then reopens the rows.
		timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				tree.updateUI();
				expandTree(tree);
				tree.repaint();
			}
		});

		timer.start();
	}

	/**
	 * Turns a click on a roster row into a receiver choice. A single click on a node with both a
	 * user object and an associated object puts that associated object (the user key) into
	 * receiverCombo and moves focus to the input. A click off any row gives a null path and does
	 * nothing, and any exception, such as a row that is not a CheckNode, is swallowed.
	 */
	class NodeSelectionListener extends MouseAdapter {
		JTree tree;

		NodeSelectionListener(JTree tree) {
			this.tree = tree;
		}

		public void mouseClicked(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			int row = tree.getRowForLocation(x, y);
			TreePath path = tree.getPathForRow(row);
			if (path != null) {
				try {
					CheckNode node = (CheckNode) path.getLastPathComponent();
					if (node.getAssociatedObject() != null) {
						if (e.getClickCount() == 1) {
							if (node.getUserObject() == null) {
								return;
							}

							receiverCombo.setSelectedItem(node.getAssociatedObject().toString());
							receiverCombo.validate();
							receiverCombo.updateUI();

							textField.requestFocus();
						}
					}

				} catch (Exception e1) {
				}
			}
		}
	}

	/**
	 * Appends the text plus a newline at the end of the transcript in the 14-point style, then
	 * moves the caret to the end so the newest line shows. It optionally clears the input and
	 * always returns focus to it. For example, appendText("x", true) adds the line x and empties
	 * the input box. A BadLocationException is only printed.
	 */
	protected void appendText(String text, boolean clearInput) {
		try {

			doc.insertString(doc.getLength(), text + "\n", getAttrSet());
			textArea.setCaretPosition(doc.getLength());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		if (clearInput) {
			textField.setText("");
		}
		textField.requestFocus();
	}

	/**
	 * Blocking read loop for a dedicated thread, running until the socket closes. Each read fills
	 * up to 4096 bytes, which are decoded and handled as one message. At end of stream or on any
	 * read error, it empties the roster tree and userNameMap, stops the timer, and resets the
	 * combo to just the prompt. It then throws IOException so the caller can tear the window down.
	 */
	protected void receive(Socket soc, String remoteHost) throws IOException {
		byte[] inByteArr = new byte[4096];
		String dispStr = "";
		int len = 0;
		while (!soc.isClosed()) {
			try {
				len = soc.getInputStream().read(inByteArr);
				if (len == -1) {
					// End of stream is sent into the same catch block as a read error, so both
					// take one cleanup path.
					throw new IOException();
				}
			} catch (Exception e) {
				appendText("", false);

				rosterNode.removeAllChildren();
				userNameMap.clear();
				if (timer != null) {
					timer.stop();
				}

				receiverCombo.removeAllItems();
				receiverCombo.addItem("请选择发送人");
				receiverCombo.validate();
				receiverCombo.updateUI();
				throw new IOException();
			}

			if (len != -1) {
				// Decoded with the platform default charset, the same one send uses for
				// getBytes().
				String str = new String(inByteArr, 0, len);
				System.out.println("客户端接收到得信息：" + str);
				// Logout "<userlogout>==key" drops the key from userNameMap, then scans the roster
				// children for the node whose associated object equals the key. That node is
				// removed from the tree and the combo, and "name:下线了....." goes to the transcript.
				// The loop breaks right after the removal, so no shifted child index is read.
				if (str.startsWith("<userlogout>==")) {
					dispStr = "";
					String logoutId = str.split("==")[1];
					if (userNameMap.containsKey(logoutId)) {
						userNameMap.remove(logoutId);
					}
					int size = rosterNode.getChildCount();
					System.out.println("size:" + size);

					for (int i = 0; i < size; i++) {
						CheckNode node = (CheckNode) rosterNode.getChildAt(i);
						System.out.println("node:" + node.getAssociatedObject().toString());

						System.out.println(node.getAssociatedObject() != null);
						System.out.println(node.getUserObject() != null);

						if (node.getAssociatedObject() != null && node.getUserObject() != null) {
							if (logoutId.equals(node.getAssociatedObject().toString())) {
								System.out.println("node2:" + remoteHost);
								rosterNode.remove(node);
								dispStr = node.getUserObject().toString();
								dispStr += ":下线了.....";

								receiverCombo.removeItem(logoutId);
								receiverCombo.validate();
								receiverCombo.updateUI();

								appendText(dispStr, false);

								break;
							}

						}
					}
				} else if (str.startsWith("<userlogin>==")) {
					// Login is "<userlogin>==name==key", so arr[1] is the display name and arr[2]
					// the key. For example, "<userlogin>==nameA==key1" adds a node nameA tied to
					// key1. A key already in userNameMap is ignored, so repeated logins add no
					// rows.
					String[] arr = str.split("==");
					str = arr[2];
					if (!userNameMap.containsKey(str)) {
						CheckNode userNode = new CheckNode(arr[1]);
						userNode.setAssociatedObject(str);
						userNameMap.put(str, arr[1]);
						rosterNode.add(userNode);
						receiverCombo.addItem(str);

					}

				} else if (str.startsWith("<onlineuserlist>==")) {
					System.out.println("获得在线用户列表：" + str);
					// Splitting the online list on "==" gives the prefix followed by "key--name"
					// parts; only parts containing "--" are used, which skips the prefix. For
					// example, "<onlineuserlist>==k1--n1==k2--n2" adds k1 and k2 unless already
					// known.
					String[] userList = str.split("==");
					for (String user : userList) {
						if (user.contains("--")) {
							String[] userinfo = user.split("--");
							System.out.println(userinfo[0] + ":" + userinfo[1]);

							String ip = userinfo[0];
							if (!userNameMap.containsKey(ip)) {
								CheckNode userNode = new CheckNode(userinfo[1]);
								userNode.setAssociatedObject(ip);
								userNameMap.put(ip, userinfo[1]);
								rosterNode.add(userNode);
								receiverCombo.addItem(ip);

							}
						}
					}
				} else if (str.startsWith("<usermessage>==")) {
					// A message is "<usermessage>==fromKey==body". The display name comes from
					// userNameMap, falling back to the raw key for an unknown sender, and the line
					// starts with the bracketed time from getNowTime.
					String[] messages = str.split("==");
					String fromId = messages[1];
					String username = userNameMap.get(fromId);
					if (username == null) {
						username = fromId;
					}
					StringBuffer sb = new StringBuffer(getNowTime()).append(username).append(": ");
					int partCount = messages.length;
					// rejoin the message body, which may itself contain "=="
					for (int i = 2; i < partCount; i++) {

						// The final part is appended bare; each earlier part gets back the "=="
						// that split removed.
						if (i >= partCount - 1) {
							sb.append(messages[i]);
						} else {
							sb.append(messages[i]).append("==");
						}
					}
					// String.split drops trailing empty strings, so a body ending in "==" loses
					// that separator, and it is put back here. For example,
					// "<usermessage>==k1==a==b==" splits to prefix, k1, a, b, rebuilds "a==b", and
					// ends as "a==b==".
					if (str.endsWith("==")) {
						sb.append("==");
					}

					appendText(sb.toString(), false);

				}
			}

		}
	}

	/**
	 * Trims the input, and empty input shows a dialog and sends nothing. Otherwise it frames the
	 * text for the selected combo item and refuses frames over 4096 bytes, the size of receive's
	 * read buffer. It then writes and flushes the frame and echoes "[time]selfname: text" locally,
	 * clearing the input.
	 */
	protected void send(OutputStream out, String selfname) {
		String outStr = textField.getText().trim();
		StringBuffer buff = new StringBuffer();
		if (outStr.equals("")) {
			JOptionPane.showMessageDialog(this, "消息不能为空!", "提示", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Object to = receiverCombo.getSelectedItem();
		if (to == null) {
			return;
		} else {
			try {
				StringBuffer sb = new StringBuffer("<usermessage>==").append(to.toString()).append("==").append(outStr);
				// The limit counts encoded bytes, not characters; with a UTF-8 default each
				// Chinese character counts three bytes, so about 1,360 of them already exceed
				// 4096.
				int byteLength = sb.toString().getBytes().length;
				if (byteLength > 4096) {
					System.out.println(sb.toString().getBytes().length);
					JOptionPane.showMessageDialog(this, "消息过长，无法发送!", "提示", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				out.write(sb.toString().getBytes());
				out.flush();
				buff.append(getNowTime()).append(selfname).append(": ").append(outStr);
				appendText(buff.toString(), true);
			} catch (IOException e) {
				appendText("this user is on line.", true);
			}
		}
	}

	/**
	 * Empty here; MyServerFrame overrides it to send when the button or the Enter key fires.
	 */
	public void actionPerformed(ActionEvent event) {
	}

	/**
	 * getRowCount is re-read on each pass and expanding a row adds its children as rows below it,
	 * so nested nodes opened during the loop are expanded too.
	 */
	public void expandTree(JTree tree) {
		for (int i = 0; i <= tree.getRowCount(); i++) {
			tree.expandPath(tree.getPathForRow(i));
		}
	}

	/**
	 * The constructor registers this frame as its own WindowListener; these handlers do nothing
	 * unless a subclass overrides them, as MyServerFrame does for windowClosing.
	 */
	public void windowActivated(WindowEvent event) {
	}

	public void windowClosed(WindowEvent event) {
	}

	public void windowClosing(WindowEvent event) {

	}

	public void windowDeactivated(WindowEvent event) {
	}

	public void windowDeiconified(WindowEvent event) {
	}

	public void windowIconified(WindowEvent event) {
	}

	public void windowOpened(WindowEvent event) {
	}

	/**
	 * Sets 14 point on the shared attribute set on every call and returns that same instance for
	 * each transcript insert.
	 */
	public SimpleAttributeSet getAttrSet() {

		StyleConstants.setFontSize(attrSet, 14);
		return attrSet;
	}

	/**
	 * A new formatter per call keeps SimpleDateFormat unshared between the reader thread and the
	 * UI thread; "kk" is the 1-24 hour, so half past midnight prints as [24:30].
	 */
	private String getNowTime() {

		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("[kk:mm]");
		return sdf.format(d);

	}
}
