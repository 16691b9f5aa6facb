// Stands in for the Kuaipan SDK's KuaipanAPI (com.kuaipan.client), members the project calls only.
// The Kuaipan "cloud" is a local folder: -Dkuaipan.root (default ~/kuaipan-cloud). The access tokens
// it has issued are kept in the file .kuaipan-tokens in that folder, so they stay valid across restarts.
package com.kuaipan.client;

import com.kuaipan.client.exception.KuaipanAuthExpiredException;
import com.kuaipan.client.exception.KuaipanIOException;
import com.kuaipan.client.exception.KuaipanServerException;
import com.kuaipan.client.model.AccessToken;
import com.kuaipan.client.model.KuaipanFile;
import com.kuaipan.client.model.KuaipanHTTPResponse;
import com.kuaipan.client.session.OauthSession;
import com.kuaipan.client.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class KuaipanAPI {

	/** 本程序发出的访问令牌记在这个文件里，不列在目录里。 */
	private static final String TOKENS_FILE = ".kuaipan-tokens";

	private Session session;

	public KuaipanAPI(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	public static File getRoot() {
		File root = new File(System.getProperty("kuaipan.root",
				System.getProperty("user.home") + File.separator + "kuaipan-cloud"));
		root.mkdirs();
		return root;
	}

	/**
	 * 取得请求令牌，返回用户要去授权的网址。（这里的快盘把请求令牌一发出就当作已授权。）
	 */
	public String requestToken() {
		String key = UUID.randomUUID().toString().replace("-", "");
		((OauthSession) session).requestToken = key;
		return "https://www.kuaipan.cn/api.php?ac=open&op=authorise&oauth_token=" + key;
	}

	/**
	 * 用已授权的请求令牌换访问令牌，记入会话并记为有效。
	 */
	public void accessToken() throws KuaipanIOException, KuaipanServerException {
		if (((OauthSession) session).requestToken == null) {
			throw error(401, "request token not authorized");
		}
		AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""),
				UUID.randomUUID().toString().replace("-", ""));
		synchronized (KuaipanAPI.class) {
			Properties tokens = loadTokens();
			tokens.setProperty(token.key, token.secret);
			try {
				OutputStream out = new FileOutputStream(new File(getRoot(), TOKENS_FILE));
				try {
					tokens.store(out, "access tokens issued by the Kuaipan stand-in");
				} finally {
					out.close();
				}
			} catch (IOException e) {
				throw new KuaipanIOException(e);
			}
		}
		((OauthSession) session).requestToken = null;
		session.token = token;
	}

	/**
	 * 账户信息；令牌不是本快盘发出的（或已失效）时抛出 KuaipanAuthExpiredException。
	 */
	public void accountInfo() throws KuaipanIOException, KuaipanAuthExpiredException {
		AccessToken token = session.token;
		if (token == null || !token.secret.equals(loadTokens().getProperty(token.key))) {
			throw new KuaipanAuthExpiredException();
		}
	}

	public KuaipanFile metadata(String path, Boolean list) throws KuaipanServerException {
		checkToken();
		File file = existing(path);
		KuaipanFile retval = describe(file);
		retval.path = path;
		if (file.isDirectory() && list) {
			retval.files = new ArrayList<KuaipanFile>();
			File[] children = file.listFiles();
			Arrays.sort(children);
			for (File child : children) {
				if (!child.getName().equals(TOKENS_FILE)) {
					retval.files.add(describe(child));
				}
			}
		}
		return retval;
	}

	public KuaipanFile createFolder(String path) throws KuaipanServerException {
		checkToken();
		File folder = toFile(path);
		if (folder.isFile()) {
			throw error(403, "file exist");
		}
		folder.mkdirs();
		KuaipanFile retval = describe(folder);
		retval.path = path;
		return retval;
	}

	public KuaipanFile uploadFile(String path, InputStream input, long size, boolean overwrite,
			ProgressListener listener) throws KuaipanIOException, KuaipanServerException {
		checkToken();
		File target = toFile(path);
		if (target.isDirectory() || (target.exists() && !overwrite)) {
			throw error(403, "file exist");
		}
		target.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				copy(input, out, size, listener);
			} finally {
				out.close();
			}
			listener.completed();
		} catch (IOException e) {
			throw new KuaipanIOException(e);
		}
		KuaipanFile retval = describe(target);
		retval.path = path;
		return retval;
	}

	public KuaipanHTTPResponse downloadFile(String path, OutputStream output, ProgressListener listener)
			throws KuaipanIOException, KuaipanServerException {
		checkToken();
		File file = existing(path);
		if (file.isDirectory()) {
			throw error(403, "not a file");
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				copy(in, output, file.length(), listener);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new KuaipanIOException(e);
		}
		listener.completed();
		KuaipanHTTPResponse resp = new KuaipanHTTPResponse();
		resp.code = 200;
		return resp;
	}

	public KuaipanFile delete(String path) throws KuaipanIOException, KuaipanServerException {
		checkToken();
		File file = existing(path);
		KuaipanFile retval = describe(file);
		retval.path = path;
		try {
			FileUtils.forceDelete(file);
		} catch (IOException e) {
			throw new KuaipanIOException(e);
		}
		retval.is_deleted = true;
		return retval;
	}

	public KuaipanFile move(String fromPath, String toPath) throws KuaipanIOException, KuaipanServerException {
		checkToken();
		File from = existing(fromPath);
		File to = toFile(toPath);
		if (to.exists()) {
			throw error(403, "file exist");
		}
		to.getParentFile().mkdirs();
		if (!from.renameTo(to)) {
			throw new KuaipanIOException("cannot move " + fromPath);
		}
		KuaipanFile retval = describe(to);
		retval.path = toPath;
		return retval;
	}

	/** 文件操作前：会话的令牌不是本快盘发出的（或已失效）时答 401。 */
	private void checkToken() throws KuaipanServerException {
		AccessToken token = session.token;
		try {
			if (token != null && token.secret.equals(loadTokens().getProperty(token.key))) {
				return;
			}
		} catch (KuaipanIOException e) {
		}
		throw error(401, "invalid token");
	}

	/** 快盘路径（"/a/b"，多余的 "/" 不计）在根目录下的文件。 */
	private static File toFile(String path) {
		File file = getRoot();
		for (String part : path.split("/")) {
			if (part.length() > 0) {
				file = new File(file, part);
			}
		}
		return file;
	}

	private static File existing(String path) throws KuaipanServerException {
		File file = toFile(path);
		if (!file.exists()) {
			throw error(404, "file not exist");
		}
		return file;
	}

	private KuaipanFile describe(File file) {
		KuaipanFile retval = new KuaipanFile();
		retval.name = file.equals(getRoot()) ? "" : file.getName();
		retval.root = session.root == Session.Root.APP_FOLDER ? "app_folder" : "kuaipan";
		retval.type = file.isDirectory() ? "folder" : "file";
		retval.size = file.isDirectory() ? 0 : file.length();
		return retval;
	}

	private static KuaipanServerException error(int code, String msg) {
		KuaipanHTTPResponse resp = new KuaipanHTTPResponse();
		resp.code = code;
		resp.content = "{\"msg\":\"" + msg + "\"}";
		return new KuaipanServerException(resp);
	}

	private static Properties loadTokens() throws KuaipanIOException {
		Properties tokens = new Properties();
		File file = new File(getRoot(), TOKENS_FILE);
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					tokens.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new KuaipanIOException(e);
			}
		}
		return tokens;
	}

	/** 复制字节：开始时 started()，每 getUpdateInterval() 毫秒及结束时 processing()。 */
	private static void copy(InputStream in, OutputStream out, long total, ProgressListener listener)
			throws IOException {
		listener.started();
		byte[] buffer = new byte[8192];
		long done = 0;
		long last = System.currentTimeMillis();
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			done += n;
			if (System.currentTimeMillis() - last >= listener.getUpdateInterval()) {
				listener.processing(done, total);
				last = System.currentTimeMillis();
			}
		}
		out.flush();
		listener.processing(done, total);
	}
}
