/*
 * Stand-in for the company's "center server" chat relay (<center.server>:4000), which
 * org.zalmelor.enterprise.chat.MyServerFrame / BaseFrame talk to.
 * Text frames, one per write, in the platform charset as the client writes them; a client's id is its ip:port.
 *   <userlogin>==NAME          -> newcomer: <onlineuserlist>==ID--NAME==ID--NAME...; others: <userlogin>==NAME==ID
 *   <usermessage>==TOID==TEXT  -> TOID: <usermessage>==FROMID==TEXT
 *   <userlogout>==NAME or a closed socket -> others: <userlogout>==ID
 */
package org.zalmelor.stubs.servers;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChatRelayServer implements Closeable {

	private final ServerSocket serverSocket;
	/** id (ip:port) -> socket of the logged-in clients */
	private final Map<String, Socket> sockets = new LinkedHashMap<String, Socket>();
	/** id -> name */
	private final Map<String, String> names = new LinkedHashMap<String, String>();

	private ChatRelayServer(int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(port));
		Thread t = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "chat-relay-" + port);
		t.setDaemon(true);
		t.start();
	}

	public static ChatRelayServer start(int port) throws IOException {
		return new ChatRelayServer(port);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4000;
		start(port);
		System.out.println("中心服务器聊天中转 端口 " + port);
		Thread.currentThread().join();
	}

	public void close() throws IOException {
		serverSocket.close();
		synchronized (this) {
			for (Socket s : sockets.values()) {
				s.close();
			}
		}
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket s = serverSocket.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				}, "chat-relay-client").start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		String id = s.getInetAddress().getHostAddress() + ":" + s.getPort();
		byte[] buf = new byte[8192];
		try {
			InputStream in = s.getInputStream();
			int len;
			while ((len = in.read(buf)) != -1) {
				String frame = new String(buf, 0, len);
				System.out.println("中转收到 " + id + ": " + frame);
				if (frame.startsWith("<userlogin>==")) {
					login(id, s, frame.substring("<userlogin>==".length()));
				} else if (frame.startsWith("<usermessage>==")) {
					String[] parts = frame.split("==", 3);
					Socket to;
					synchronized (this) {
						to = sockets.get(parts[1]);
					}
					if (to != null && parts.length == 3) {
						write(to, "<usermessage>==" + id + "==" + parts[2]);
					}
				} else if (frame.startsWith("<userlogout>")) {
					break;
				}
			}
		} catch (IOException e) {
			// lost socket: logged out below
		}
		logout(id);
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	private synchronized void login(String id, Socket s, String name) {
		StringBuilder list = new StringBuilder("<onlineuserlist>");
		for (Map.Entry<String, String> e : names.entrySet()) {
			list.append("==").append(e.getKey()).append("--").append(e.getValue());
			write(sockets.get(e.getKey()), "<userlogin>==" + name + "==" + id);
		}
		write(s, list.toString());
		sockets.put(id, s);
		names.put(id, name);
	}

	private synchronized void logout(String id) {
		if (sockets.remove(id) == null) {
			return;
		}
		names.remove(id);
		for (Socket other : sockets.values()) {
			write(other, "<userlogout>==" + id);
		}
	}

	private static void write(Socket s, String frame) {
		try {
			synchronized (s) {
				s.getOutputStream().write(frame.getBytes());
				s.getOutputStream().flush();
			}
		} catch (IOException e) {
			// that client's own thread sees the lost socket
		}
	}
}
