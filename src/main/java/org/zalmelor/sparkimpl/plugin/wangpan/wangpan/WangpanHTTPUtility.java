/*
 * Performs GET, download and upload requests over HttpURLConnection. Each one opens the connection
 * through open, reads the status, handles the body through copy or readContent, and disconnects in
 * a finally block. IOException is wrapped in KuaipanIOException. UserStopException from the
 * listener is unchecked, so it passes through unwrapped after the disconnect.
 */
package org.zalmelor.sparkimpl.plugin.wangpan.wangpan;

import com.kuaipan.client.exception.KuaipanIOException;
import com.kuaipan.client.model.KuaipanHTTPResponse;
import com.kuaipan.client.model.KuaipanURL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.zalmelor.sparkimpl.plugin.wangpan.FileProgressListener;

/**
 * 公司网盘的 HTTP 请求：url?query，带上 url.headers（Basic 认证），应答的状态码和正文放进 KuaipanHTTPResponse。
 */
public class WangpanHTTPUtility {

	private static final int BUFFER_SIZE = 8192;

	public static KuaipanHTTPResponse requestByGET(KuaipanURL url) throws KuaipanIOException {
		HttpURLConnection con = null;
		try {
			con = open(url, "GET");
			KuaipanHTTPResponse resp = new KuaipanHTTPResponse();
			// getResponseCode sends the request and waits for the status line.
			resp.code = con.getResponseCode();
			resp.content = readContent(con);
			return resp;
		} catch (IOException e) {
			throw new KuaipanIOException(e);
		} finally {
			disconnect(con);
		}
	}

	/**
	 * 下载：状态 200 时正文写进 out（content 为 null），否则正文是错误信息。
	 */
	public static KuaipanHTTPResponse doDownload(KuaipanURL url, OutputStream out,
			FileProgressListener listener) throws KuaipanIOException {
		HttpURLConnection con = null;
		try {
			con = open(url, "GET");
			KuaipanHTTPResponse resp = new KuaipanHTTPResponse();
			resp.code = con.getResponseCode();
			// A non-200 status leaves out untouched and returns the error body instead.
			if (resp.code != 200) {
				resp.content = readContent(con);
				return resp;
			}
			InputStream in = con.getInputStream();
			try {
				// The length is -1 when the server sends none; copy handles that case in its final
				// report.
				copy(in, out, con.getContentLengthLong(), listener);
			} finally {
				in.close();
			}
			return resp;
		} catch (IOException e) {
			throw new KuaipanIOException(e);
		} finally {
			disconnect(con);
		}
	}

	/**
	 * 上传：请求体是 in 的 size 个字节（POST），应答正文是上传后文件的 JSON。
	 */
	public static KuaipanHTTPResponse doUpload(KuaipanURL url, InputStream in, long size,
			FileProgressListener listener) throws KuaipanIOException {
		HttpURLConnection con = null;
		try {
			con = open(url, "POST");
			con.setDoOutput(true);
			// The body streams without buffering; exactly size bytes must be written, or the
			// connection fails with an IOException.
			con.setFixedLengthStreamingMode(size);
			OutputStream out = con.getOutputStream();
			copy(in, out, size, listener);
			// Closing the stream finishes the body before the status is read.
			out.close();
			KuaipanHTTPResponse resp = new KuaipanHTTPResponse();
			resp.code = con.getResponseCode();
			resp.content = readContent(con);
			return resp;
		} catch (IOException e) {
			throw new KuaipanIOException(e);
		} finally {
			disconnect(con);
		}
	}

	private static void disconnect(HttpURLConnection con) {
		if (con != null) {
			con.disconnect();
		}
	}

	private static HttpURLConnection open(KuaipanURL url, String method) throws IOException {
		String address = url.url;
		if (url.query != null) {
			// The query is appended as is, so it must already be URL-encoded.
			address += "?" + url.query;
		}
		HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
		con.setRequestMethod(method);
		if (url.headers != null) {
			for (Map.Entry<String, String> header : url.headers.entrySet()) {
				con.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return con;
	}

	/** 复制字节并推动进度条；取消时 listener 抛出 UserStopException，传输就此中止。 */
	private static void copy(InputStream in, OutputStream out, long total,
			FileProgressListener listener) throws IOException {
		listener.started();
		byte[] buffer = new byte[BUFFER_SIZE];
		long done = 0;
		long last = System.currentTimeMillis();
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			done += n;
			// Progress is reported at most once per update interval, not once per 8192-byte
			// buffer.
			if (System.currentTimeMillis() - last >= listener.getUpdateInterval()) {
				listener.processing(done, total);
				last = System.currentTimeMillis();
			}
		}
		out.flush();
		// A final report always follows the loop. When the length is unknown (-1), it passes done
		// as the total, so progress ends at full.
		listener.processing(done, total < 0 ? done : total);
		listener.completed();
	}

	private static String readContent(HttpURLConnection con) throws IOException {
		// Statuses of 400 and above are read from the error stream, which can be null and then
		// gives null content.
		InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			// The body is decoded as UTF-8, whatever charset the server names.
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
