/*
 * Stand-in for the company server's net-disk plug-in (Openfire plug-in "wangpan",
 * http://<xmpp host>:9090/plugins/wangpan/wangpan), which WangpanAPI talks to.
 * Files live in a folder of its own (-Dwangpan.root, default java.io.tmpdir/wangpan);
 * Basic auth is checked by an XMPP login with the same user and password
 * (-Dwangpan.xmpp.host, default 127.0.0.1:5222, domain -Dwangpan.xmpp.domain, default chat.example).
 */
package org.zalmelor.stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class WangpanService {

	public static final String CONTEXT = "/plugins/wangpan/wangpan";

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File root;
	private final String xmppHost = System.getProperty("wangpan.xmpp.host", "127.0.0.1");
	private final String xmppDomain = System.getProperty("wangpan.xmpp.domain", "chat.example");
	/** deletions: {time in ms, path}; sync&stime= (ms, as the client keeps it) answers those since then */
	private final List<Object[]> deletions = new ArrayList<Object[]>();

	private WangpanService(int port, File folder) throws IOException {
		root = folder;
		root.mkdirs();
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext(CONTEXT, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				WangpanService.this.handle(ex);
			}
		});
		server.setExecutor(executor);
		server.start();
	}

	public static WangpanService start(int port, File folder) throws IOException {
		return new WangpanService(port, folder);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
		File folder = new File(System.getProperty("wangpan.root",
				new File(System.getProperty("java.io.tmpdir"), "wangpan").getPath()));
		start(port, folder);
		System.out.println("网盘服务 http://127.0.0.1:" + port + CONTEXT + " 目录 " + folder.getAbsolutePath());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
				answer(ex, 401, msg("用户名或密码错误"));
				return;
			}
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String command = q.get("command");
			String given = q.containsKey("filename") ? q.get("filename") : "/";
			String path = normalize(given);
			File file = file(path);
			if ("upload".equals(command)) {
				file.getParentFile().mkdirs();
				copy(ex.getRequestBody(), new FileOutputStream(file));
				answer(ex, 200, json(file, given, path, false));
				return;
			}
			if ("create_folder".equals(command)) {
				file.mkdirs();
				answer(ex, 200, json(file, given, path, false));
				return;
			}
			if ("sync".equals(command)) {
				answer(ex, 200, logs(Long.parseLong(q.get("stime"))));
				return;
			}
			if (!file.exists()) {
				answer(ex, 404, msg("file not exist"));
				return;
			}
			if ("metadata".equals(command)) {
				answer(ex, 200, json(file, given, path, true));
			} else if ("download".equals(command)) {
				ex.sendResponseHeaders(200, file.length());
				copy(new FileInputStream(file), ex.getResponseBody());
			} else if ("delete".equals(command)) {
				JSONObject result = json(file, given, path, false);
				result.put("is_deleted", Boolean.TRUE);
				logDeletion(file, path);
				FileUtils.forceDelete(file);
				answer(ex, 200, result);
			} else if ("move".equals(command)) {
				String to = normalize(q.get("to_path"));
				File target = file(to);
				if (target.exists()) {
					answer(ex, 403, msg("file exist"));
					return;
				}
				target.getParentFile().mkdirs();
				// for the clients' sync a move is gone from the old path
				logDeletion(file, path);
				if (!file.renameTo(target)) {
					throw new IOException("move failed: " + path);
				}
				answer(ex, 200, json(target, q.get("to_path"), to, false));
			} else {
				answer(ex, 400, msg("unknown command " + command));
			}
		} catch (Exception e) {
			System.err.println(e);
			answer(ex, 500, msg(String.valueOf(e.getMessage())));
		} finally {
			ex.close();
		}
	}

	/** Basic auth: the pair must log in to the XMPP server. */
	private boolean authorized(String header) throws IOException {
		if (header == null || !header.startsWith("Basic ")) {
			return false;
		}
		String pair = new String(Base64.decodeBase64(header.substring(6).trim()), "UTF-8");
		int colon = pair.indexOf(':');
		if (colon < 0) {
			return false;
		}
		ConnectionConfiguration config = new ConnectionConfiguration(xmppHost, 5222, xmppDomain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setRosterLoadedAtLogin(false);
		config.setSendPresence(false);
		XMPPConnection con = new XMPPConnection(config);
		try {
			con.connect();
		} catch (XMPPException e) {
			throw new IOException("无法连接XMPP服务器 " + xmppHost + ":5222");
		}
		try {
			con.login(pair.substring(0, colon), pair.substring(colon + 1), "wangpan");
			return true;
		} catch (XMPPException e) {
			return false;
		} finally {
			con.disconnect();
		}
	}

	/** "/a//b/" → "/a/b"; "" → "/" */
	private static String normalize(String path) {
		StringBuilder sb = new StringBuilder();
		for (String part : path.split("/")) {
			if (part.isEmpty() || part.equals(".")) {
				continue;
			}
			sb.append('/').append(part);
		}
		return sb.length() == 0 ? "/" : sb.toString();
	}

	private File file(String path) {
		return path.equals("/") ? root : new File(root, path.substring(1));
	}

	/** a file as KuaipanFile(Map) reads it, names and paths URL-encoded; "path" echoes the path asked for */
	@SuppressWarnings("unchecked")
	private JSONObject json(File file, String given, String path, boolean list) throws IOException {
		JSONObject o = new JSONObject();
		o.put("name", encode(path.equals("/") ? "/" : file.getName()));
		o.put("path", encode(given));
		o.put("root", "wangpan");
		o.put("type", file.isDirectory() ? "folder" : "file");
		o.put("size", Long.valueOf(file.isDirectory() ? 0 : file.length()));
		o.put("is_deleted", Boolean.FALSE);
		if (list && file.isDirectory()) {
			JSONArray files = new JSONArray();
			File[] children = file.listFiles();
			Arrays.sort(children, new Comparator<File>() {
				public int compare(File a, File b) {
					return a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
							: a.getName().compareTo(b.getName());
				}
			});
			for (File child : children) {
				String childPath = (path.equals("/") ? "" : path) + "/" + child.getName();
				files.add(json(child, childPath, childPath, false));
			}
			o.put("files", files);
		}
		return o;
	}

	/** logs the path and, for a folder, everything in it, contents before the folder */
	private void logDeletion(File file, String path) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				logDeletion(child, path + "/" + child.getName());
			}
		}
		synchronized (deletions) {
			deletions.add(new Object[] { Long.valueOf(System.currentTimeMillis()), path });
		}
	}

	@SuppressWarnings("unchecked")
	private JSONObject logs(long since) throws IOException {
		JSONArray logs = new JSONArray();
		synchronized (deletions) {
			for (Object[] one : deletions) {
				if ((Long) one[0] >= since) {
					JSONObject op = new JSONObject();
					op.put("operation", "delete");
					op.put("path", encode((String) one[1]));
					logs.add(op);
				}
			}
		}
		JSONObject o = new JSONObject();
		o.put("logs", logs);
		return o;
	}

	@SuppressWarnings("unchecked")
	private static JSONObject msg(String text) {
		JSONObject o = new JSONObject();
		o.put("msg", text);
		return o;
	}

	private static String encode(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static void answer(HttpExchange ex, int code, JSONObject body) throws IOException {
		byte[] bytes = body.toJSONString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	/** copies in to out, then closes both */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
