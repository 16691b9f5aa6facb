/*
 * Talks to a file-storage service exposed by an HTTP plugin on the host of the current Spark
 * connection, reusing the Kuaipan client model types. Each operation gets a fresh URL with a Basic
 * authorization header from getKuaipanURL and sets a command query with URL-encoded paths. It
 * sends the request through WangpanHTTPUtility and hands the response to parseResponseToMap, which
 * turns non-200 statuses into exceptions. File results are URL-decoded in place by decodeFileName.
 * Failures go through rethrow, so callers see an expired-authorization error, a server error, or a
 * KuaipanIOException wrapping the cause.
 */
package org.zalmelor.sparkimpl.plugin.wangpan.wangpan;

import com.kuaipan.client.JSONUtility;
import com.kuaipan.client.exception.KuaipanAuthExpiredException;
import com.kuaipan.client.exception.KuaipanIOException;
import com.kuaipan.client.exception.KuaipanServerException;
import com.kuaipan.client.model.KuaipanFile;
import com.kuaipan.client.model.KuaipanHTTPResponse;
import com.kuaipan.client.model.KuaipanURL;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.zalmelor.sparkimpl.plugin.wangpan.AuthenticationException;
import org.zalmelor.sparkimpl.plugin.wangpan.FileProgressListener;
import org.zalmelor.sparkimpl.plugin.wangpan.IWangpanAPI;
import org.jivesoftware.spark.SessionManager;
import org.jivesoftware.spark.SparkManager;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class WangpanAPI implements IWangpanAPI {

	public enum HttpMethod {
		GET, POST;
		public String toString() {
			return this.name();
		}
	}

	/**
	 * Each constant renders in lower case, so PDF becomes "pdf".
	 */
	public enum ConvType {
		PDF, DOC, WPS, CSV, PRN, XLS, ET, PPT, DPS, TXT, RTF;
		public String toString() {
			return this.name().toLowerCase();
		}
	}

	public enum ConvView {
		NORMAL, ANDROID, IPAD, IPHONE;
		public String toString() {
			// IPAD is the one mixed-case form, giving "iPad"; the others are lower-cased, so
			// ANDROID gives "android".
			if (this == IPAD) {
				return "iPad";
			}
			return this.name().toLowerCase();
		}
	}
	
	public WangpanAPI(){

	}

	@Override
	public void init() {
		
	}

	public long getLimit() {
		return 2202800000L;
	}

	/**
	 * A new URL object is built on every call, so the query and headers set for one request never
	 * carry into another. The header holds Base64 of "username:password"; for example "u:p"
	 * encodes to "dTpw". getBytes uses the platform default charset, and the exception branch
	 * covers UTF-8 being unavailable, which the Java platform guarantees it is not.
	 */
	public static KuaipanURL getKuaipanURL() throws KuaipanIOException {
		SessionManager sm = SparkManager.getSessionManager();
		String httpurl ="http://"+ sm.getConnection().getHost() + ":9090/plugins/wangpan/wangpan";
		KuaipanURL retval = new KuaipanURL(httpurl);
		String credentials;
		try {
			credentials = new String(Base64.encodeBase64((sm.getUsername() + ":" + sm.getPassword()).getBytes()),
					"UTF-8");
			retval.headers = new HashMap<String, String>();
			retval.headers.put("Authorization", "Basic " + credentials);
			return retval;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new KuaipanIOException(e);
		}
	}

	public KuaipanFile metadata(String path, Boolean list) throws KuaipanIOException,
			KuaipanServerException, KuaipanAuthExpiredException {
		try {
			KuaipanURL url = getKuaipanURL();
			// Encoding the path keeps characters such as '&' or spaces from breaking the query
			// string.
			url.query = "command=metadata&filename=" + URLEncoder.encode(path, "UTF-8");
			KuaipanHTTPResponse resp = WangpanHTTPUtility.requestByGET(url);
			Map<String, Object> result = parseResponseToMap(resp);
			return decodeFileName(new KuaipanFile(result));
		} catch (Exception ex) {
			throw rethrow(ex);
		}
	}

	public List<String> getDeleteFiles(String time) throws Exception {
		List<String> deleted=new ArrayList<String>();
		try {
			
			KuaipanURL url = getKuaipanURL();
			// The sync log from the given start time is read from the "logs" array of the
			// response.
			url.query = "filename=/&command=sync&stime="+URLEncoder.encode(time, "UTF-8");
			KuaipanHTTPResponse resp = WangpanHTTPUtility.requestByGET(url);
			Map<String, Object> result = parseResponseToMap(resp);
			JSONArray logs= (JSONArray)result.get("logs");
			for(Iterator it=logs.iterator() ;it.hasNext();){
				JSONObject op=  (JSONObject)it.next();
				String operation =(String)op.get("operation");
					// Only entries whose operation is "delete" are kept, and their paths are
					// URL-decoded, so "a%20b" becomes "a b".
					if(operation.equals("delete")){
						deleted.add(URLDecoder.decode(op.get("path").toString(),"UTF-8"));	
					}
			}
			return deleted;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw rethrow(ex);
		}
	}

	/**
	 * Decodes name, path and root in place and recurses into child files, so a folder listing
	 * comes back decoded at every depth. Null fields stay null, and the same object is returned so
	 * callers can wrap the constructor call.
	 */
	private KuaipanFile decodeFileName(KuaipanFile kuaipanFile) {
		try {
			if (kuaipanFile.name != null) {
				kuaipanFile.name = URLDecoder.decode(kuaipanFile.name, "UTF-8");
			}
			if (kuaipanFile.path != null) {
				kuaipanFile.path = URLDecoder.decode(kuaipanFile.path, "UTF-8");
			}
			if (kuaipanFile.root != null) {
				kuaipanFile.root = URLDecoder.decode(kuaipanFile.root, "UTF-8");
			}
			if (kuaipanFile.files != null) {
				for (Iterator<KuaipanFile> it = kuaipanFile.files.iterator(); it.hasNext();) {
					decodeFileName(it.next());
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return kuaipanFile;
	}

	public KuaipanFile createFolder(String path) throws KuaipanIOException,
			KuaipanServerException, KuaipanAuthExpiredException {
		try {
			String query = "command=create_folder&filename=" + URLEncoder.encode(path, "UTF-8");
			KuaipanURL url = getKuaipanURL();
			url.query = query;
			KuaipanHTTPResponse resp = WangpanHTTPUtility.requestByGET(url);
			Map<String, Object> result = parseResponseToMap(resp);
			return decodeFileName(new KuaipanFile(result));
		} catch (Exception ex) {
			throw rethrow(ex);
		}
	}

	public KuaipanFile move(String from_path, String to_path) throws KuaipanIOException,
			KuaipanServerException, KuaipanAuthExpiredException {
		try {
			// filename carries the source and to_path the destination; copy builds its query the
			// same way.
			String query = "command=move&to_path=" + URLEncoder.encode(to_path, "UTF-8")
					+ "&filename=" + URLEncoder.encode(from_path, "UTF-8");
			KuaipanURL url = getKuaipanURL();
			url.query = query;
			KuaipanHTTPResponse resp = WangpanHTTPUtility.requestByGET(url);
			Map<String, Object> result = parseResponseToMap(resp);
			return decodeFileName(new KuaipanFile(result));
		} catch (Exception ex) {
			ex.printStackTrace();
			throw rethrow(ex);
		}
	}

	public KuaipanFile copy(String from_path, String to_path) throws KuaipanIOException,
			KuaipanServerException, KuaipanAuthExpiredException {
		try {
			String query = "command=copy&to_path=" + URLEncoder.encode(to_path, "UTF-8")
					+ "&filename=" + URLEncoder.encode(from_path, "UTF-8");
			KuaipanURL url = getKuaipanURL();
			url.query = query;
			KuaipanHTTPResponse resp = WangpanHTTPUtility.requestByGET(url);
			Map<String, Object> result = parseResponseToMap(resp);
			return decodeFileName(new KuaipanFile(result));
		} catch (Exception ex) {
			throw rethrow(ex);
		}
	}

	public KuaipanFile delete(String path) throws KuaipanIOException, KuaipanServerException,
			KuaipanAuthExpiredException {
		try {
			String query = "command=delete&filename=" + URLEncoder.encode(path, "UTF-8");
			KuaipanURL url = getKuaipanURL();
			url.query = query;
			KuaipanHTTPResponse resp = WangpanHTTPUtility.requestByGET(url);
			Map<String, Object> result = parseResponseToMap(resp);
			return decodeFileName(new KuaipanFile(result));
		} catch (Exception ex) {
			ex.printStackTrace();
			throw rethrow(ex);

		}
	}

	public int downloadFile(String path, OutputStream output, FileProgressListener listener)
			throws KuaipanIOException, KuaipanAuthExpiredException, KuaipanServerException {
		try {
			String query = "command=download&filename=" + URLEncoder.encode(path, "UTF-8");
			KuaipanURL url = getKuaipanURL();
			url.query = query;
			// Only the status code is returned. do_download runs the response through
			// parseResponseToMap, which throws for anything but 200, so a normal return always
			// yields 200.
			return do_download(path, url, output, listener, null).code;
		} catch (Exception ex) {
			throw rethrow(ex);
		}

	}

	private KuaipanHTTPResponse do_download(String path, KuaipanURL url, OutputStream output,
			FileProgressListener listener, Map<String, String> otherParams)
			throws KuaipanIOException, KuaipanAuthExpiredException, KuaipanServerException,
			AuthenticationException {
		// The body is streamed into output with progress going to listener; the parsed map is
		// discarded, and the call is kept only for its status checks.
		KuaipanHTTPResponse resp = WangpanHTTPUtility.doDownload(url, output, listener);
		parseResponseToMap(resp);
		return resp;
	}

	public KuaipanFile uploadFile(String path, InputStream input, long size, boolean overwrite,
			FileProgressListener listener) throws KuaipanIOException, KuaipanServerException,
			KuaipanAuthExpiredException {
		try {
			String query = "command=upload&filename=" + URLEncoder.encode(path, "UTF-8");
			KuaipanURL url = getKuaipanURL();
			url.query = query;
			KuaipanHTTPResponse resp = WangpanHTTPUtility.doUpload(url, input, size, listener);
			// The upload response is parsed as the stored file's metadata and decoded like the
			// other results.
			return decodeFileName(new KuaipanFile(parseResponseToMap(resp)));
		} catch (Exception ex) {
			ex.printStackTrace();
			throw rethrow(ex);
		}

	}

	public KuaipanFile getFiles(String path) throws Exception {
		// Same as metadata with list set to true.
		return this.metadata(path, true);
	}

	/**
	 * 授权过期和服务端的错误原样抛出，好让调用者分别处理；其余的包成 KuaipanIOException（带着原因）。
	 */
	private static KuaipanIOException rethrow(Exception ex) throws KuaipanAuthExpiredException,
			KuaipanServerException {
		if (ex instanceof KuaipanAuthExpiredException) {
			throw (KuaipanAuthExpiredException) ex;
		}
		if (ex instanceof KuaipanServerException) {
			throw (KuaipanServerException) ex;
		}
		// Returning instead of throwing lets callers write "throw rethrow(ex)", which the compiler
		// accepts as ending the catch block.
		KuaipanIOException retval = new KuaipanIOException(ex.getMessage());
		retval.initCause(ex);
		return retval;
	}

	/**
	 * The body is parsed before the status is checked, so an error body can supply a message. 200
	 * returns the map. A 401 whose msg is "authorization expired" throws
	 * KuaipanAuthExpiredException. Any other 401 throws AuthenticationException with that msg, or
	 * with none when the body parses to null. Every other code, for example 500, throws
	 * KuaipanServerException holding the response.
	 */
	private Map<String, Object> parseResponseToMap(KuaipanHTTPResponse resp)
			throws KuaipanAuthExpiredException, KuaipanServerException, AuthenticationException {
		Map<String, Object> result = JSONUtility.parse(resp.content);
		if (resp.code == 200) {
			return result;
		} else if (resp.code == 401) {
			if (result != null) {
				String msg = (String) result.get("msg");
				if ((msg != null) && msg.equals("authorization expired")) {
					throw new KuaipanAuthExpiredException();
				} else {
					throw new AuthenticationException(msg);
				}
			} else {
				throw new AuthenticationException();
			}
		} else {
			throw new KuaipanServerException(resp);
		}
	}


}
