/*
 * Runs the chat window as a client of a central server and keeps one window in a static instance.
 * The constructor connects to the host named by the "center.server" resource on port 4000 and
 * starts a thread that runs BaseFrame.receive on the socket. It then sends "<userlogin>==username"
 * and wires Enter/Ctrl+Enter handling to the input area. Sending goes from actionPerformed to
 * BaseFrame.send on that socket, and windowClosing sends "<userlogout>==username" before closing
 * the stream, the socket and the window. The closing flag tells the reader thread whether a
 * dropped connection was expected.
 */
package org.zalmelor.enterprise.chat;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.jivesoftware.resource.Res;

public class MyServerFrame extends BaseFrame {
	private static final long serialVersionUID = 1L;
	private ServerSocket server = null;
	/**
	 * Static so that getInstance can see whether a connection was set up; it is nulled when the
	 * constructor fails.
	 */
	private static Socket socketTocenter = null;
	private OutputStream out; // 输出流
	private String username = "";

	/**
	 * Set before a deliberate close, so the reader thread's error path skips the reconnect dialog
	 * and only disposes.
	 */
	private boolean closing = false;

	private static MyServerFrame instance;

	/**
	 * Returns the current window unless none exists or socketTocenter is null, in which case it
	 * builds a new one. After a failed connect the returned frame is already disposed, and because
	 * socketTocenter is still null, the next call tries again.
	 */
	public static MyServerFrame getInstance(String frameTitle, String username) {

		if (instance == null) {
			instance = new MyServerFrame(frameTitle, username);
		} else {
			if (socketTocenter == null) {
				instance = new MyServerFrame(frameTitle, username);
			}
		}
		return instance;
	}

	private MyServerFrame(String frameTitle, String username) {
		super(frameTitle + ":" + username);
		this.username = username;

		try {
			String serverName = Res.getString("center.server");
			socketTocenter = new Socket(InetAddress.getByName(serverName), 4000);

			System.out.println("1:" + socketTocenter);
			// receive blocks until the socket closes, so reading runs on its own thread while the
			// constructor goes on to send the login.
			new Thread(new Runnable() {

				public void run() {
					try {
						doSocketAsClient();
					} catch (IOException e) {

						e.printStackTrace();
					} // 作为客户端接受服务器端数据

				}
			}).start();
			if (socketTocenter != null && !socketTocenter.isClosed()) {
				// An empty name is replaced by the local host address, which is then both the
				// login name and the name shown on own messages.
				if (username.equals("")) {
					this.username = username = InetAddress.getLocalHost().getHostAddress();
				}
				sendState(socketTocenter.getOutputStream(), "<userlogin>==" + username);
			}

			textField.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					checkForEnter(e);
				}
			});

			super.setVisible(true);
		} catch (Exception e) {
			closing = true;
			instance = null;
			this.dispose();
			super.dispose();
			super.setVisible(false);

			if (timer != null) {
				timer.stop();
			}

			if (socketTocenter != null) {
				try {
					socketTocenter.close();
				} catch (IOException e1) {
				}
			}
			socketTocenter = null;
			System.out.println("socketTocenter" + socketTocenter);
			JOptionPane.showMessageDialog(this, "服务器端未启动，稍后再试！", "提示", JOptionPane.INFORMATION_MESSAGE);
			this.windowClosing(null);

		}
	}

	/**
	 * Stores the output stream that windowClosing later uses for the logout, then blocks in
	 * receive. On an unexpected drop it clears instance, closes the socket and tells the user. In
	 * every case it stops the timer and disposes the window.
	 */
	public void doSocketAsClient() throws IOException {
		String remoteHost = socketTocenter.getRemoteSocketAddress().toString();
		out = socketTocenter.getOutputStream();
		try {
			super.receive(socketTocenter, remoteHost);
		} catch (Exception e) {
			if (!closing) {
				instance = null;
				socketTocenter.close();
				JOptionPane.showMessageDialog(this, "与服务器连接出现异常，请重新连接!", "提示", JOptionPane.INFORMATION_MESSAGE);
			}
			if (timer != null) {
				timer.stop();
			}
			this.dispose();

		}
	}

	/**
	 * Refuses to send while the combo shows the prompt entry; checkForEnter calls this with a null
	 * event, which is never read.
	 */
	public void actionPerformed(ActionEvent event) {
		if ("请选择发送人".equals(receiverCombo.getSelectedItem().toString())) {
			JOptionPane.showMessageDialog(this, "请选择客户!", "提示", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		try {
			if (socketTocenter != null && !socketTocenter.isClosed()) {
				super.send(socketTocenter.getOutputStream(), username);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any key typing a newline, other than Ctrl+Enter, is consumed. In Enter mode it sends, and
	 * otherwise a newline is appended by hand with the caret moved to the end. Ctrl+Enter sends
	 * only in Ctrl+Enter mode and while the input has focus.
	 */
	private void checkForEnter(KeyEvent e) {
		KeyStroke keyStroke = KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiers());
		if (!keyStroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK))) {
			if (e.getKeyChar() == '\n') {

				e.consume();
				if (enterSendJRB.isSelected()) {
					actionPerformed(null);

				} else {

					textField.setText(textField.getText() + "\n");
					textField.setCaretPosition(textField.getText().length());
					textField.requestFocus();
				}
			}
		}
		if (keyStroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK)) && textField.hasFocus()) {

			if (ctrlEnterSendJRB.isSelected()) {
				actionPerformed(null);
			}

		}

	}

	/**
	 * Sets closing first so the reader thread, whose read ends when the socket closes, skips the
	 * error dialog. It sends the logout only while out exists and the socket is open. It clears
	 * instance so getInstance builds a fresh window next time.
	 */
	public void windowClosing(WindowEvent event) {
		try {
			closing = true;

			if (socketTocenter != null) {
				if (out != null && !socketTocenter.isClosed()) {
					String outStr = "<userlogout>==" + username;
					try {
						out.write(outStr.getBytes());
						out.flush();
					} catch (IOException e) {
						// 对方已断开，照样关闭连接和窗口
						e.printStackTrace();
					}
					out.close();
					socketTocenter.close();
				}
			}
			if (server != null) {
				server.close();
			}

			if (timer != null) {
				timer.stop();
			}
			System.out.println("disponse");

			instance = null;
			this.dispose();

			super.dispose();
		} catch (IOException e) {

		}

	}

	/**
	 * Passes an empty user name, so the constructor uses the local host address as the name.
	 */
	public static void main(String[] args) {

		new MyServerFrame("服务器", "");
	}

	/**
	 * Writes the string in the default charset and flushes; an empty string writes nothing.
	 */
	public void sendState(OutputStream out, String outStr) throws IOException {

		if (outStr.equals("")) {
			return;

		}
		out.write(outStr.getBytes());
		out.flush();
	}

}
