/*
 * Posts a fixed username and password form to a local server, takes the JSESSIONID cookie pair
 * from the response headers and prints it. It then opens the server's main page in a browser with
 * that pair appended as the query string. Any failure in the request is printed. The browser is
 * launched from the finally block either way, with an empty session part if no cookie was found.
 */
package org.zalmelor.spark.encryptordecrypt;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class Test {
	
	public static void main(String[] args) {
		HttpURLConnection conn = null;
		String sessionId="";
		URL url = null;
		try {
			url = new URL("http://localhost:8090/humanres/control/kk");			
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");			
			
			StringBuffer sb = new StringBuffer("username=");
			sb.append("demo_user");
			conn.getOutputStream().write(sb.toString().getBytes());
			sb = new StringBuffer("&password=");
			sb.append("PASSWORD_PLACEHOLDER");
			
			conn.getOutputStream().write(sb.toString().getBytes());
			conn.getOutputStream().flush();
			conn.getOutputStream().close();

			// Reading the response code completes the request, so the header fields read next are
			// filled in.
			conn.getResponseCode();
			Map<String, List<String>> maps = conn.getHeaderFields();
			List<String> cookies = maps.get("Set-Cookie");
			for (int i = 0; cookies != null && i < cookies.size(); i++) {
				if (cookies.get(i).startsWith("JSESSIONID=")) {
					sessionId = cookies.get(i);
					sessionId = sessionId.substring(0, sessionId.indexOf(";"));
				}
			}
			
			System.out.println("code   "+sessionId);
			

		} catch (Exception e) {
			e.printStackTrace();		
		}finally {
			if (conn != null) {
				conn.disconnect();
			}
			
			try {
				Runtime.getRuntime().exec("cmd.exe /c   start  http://localhost:8090/humanres/control/main?"+sessionId);
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}
}
