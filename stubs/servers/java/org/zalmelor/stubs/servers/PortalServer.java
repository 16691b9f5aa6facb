/*
 * Stand-in for the company's OFBiz portal (http://<center.server>:8090/humanres/...), which
 * org.zalmelor.sparkimpl.webservice.AssistantWebService and org.zalmelor.spark.encryptordecrypt.Test call.
 *   /humanres/control/SOAPService: SOAP 1.1 RPC/encoded as Axis 1.4's Call sends it:
 *     getSixNumber(INOUT sixNumber)  -> success, and a fresh six-digit code in sixNumber
 *     createAccountUserLogin(username, password, truename) -> success, or exist when the name is taken
 *   /humanres/control/kk: a login answering with two session cookies (JSESSIONID, OFBiz.Visitor).
 * Accounts are kept in memory.
 */
package org.zalmelor.stubs.servers;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PortalServer implements Closeable {

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	// a plain socket server: com.sun.net.httpserver would send the header as "Set-cookie", which
	// HttpURLConnection.getHeaderFields().get("Set-Cookie") does not find
	private final ServerSocket serverSocket;
	private final SecureRandom random = new SecureRandom();
	/** username -> {password, truename} */
	private final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();

	private PortalServer(int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(port));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket s = serverSocket.accept();
						new Thread(new Runnable() {
							public void run() {
								handle(s);
							}
						}, "portal-request").start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "portal-" + port);
		t.setDaemon(true);
		t.start();
	}

	public static PortalServer start(int port) throws IOException {
		return new PortalServer(port);
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		start(port);
		System.out.println("门户 http://127.0.0.1:" + port + "/humanres/control/SOAPService");
		Thread.currentThread().join();
	}

	/** one request per connection (Axis 1.4 speaks HTTP/1.0), answered with Connection: close */
	private void handle(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			String requestLine = readLine(in);
			int length = 0;
			for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
				if (h.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(h.substring(15).trim());
				}
			}
			byte[] body = new byte[length];
			in.readFully(body);
			String path = requestLine.split(" ")[1];
			StringBuilder head = new StringBuilder();
			String answer;
			if (path.startsWith("/humanres/control/SOAPService")) {
				answer = soap(body, head);
			} else if (path.startsWith("/humanres/control/kk")) {
				// HttpURLConnection lists repeated headers last first; Test takes the JSESSIONID one
				String session = String.format("%032X", new BigInteger(128, random)) + ".jvm1";
				head.append("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\n");
				head.append("Set-Cookie: JSESSIONID=").append(session).append("; Path=/humanres; HttpOnly\r\n");
				head.append("Set-Cookie: OFBiz.Visitor=").append(10000 + random.nextInt(90000)).append("; Path=/; Max-Age=31536000\r\n");
				answer = "<html><body>ok</body></html>";
			} else {
				head.append("HTTP/1.1 404 Not Found\r\nContent-Type: text/plain\r\n");
				answer = "Not Found";
			}
			byte[] bytes = answer.getBytes("UTF-8");
			head.append("Content-Length: ").append(bytes.length).append("\r\nConnection: close\r\n\r\n");
			OutputStream out = socket.getOutputStream();
			out.write(head.toString().getBytes("ISO-8859-1"));
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static String readLine(DataInputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/** the SOAP answer; a fault (HTTP 500) for an unknown operation or a request it cannot read */
	private String soap(byte[] request, StringBuilder head) {
		String answer;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(request));
			Element op = firstElement(doc.getElementsByTagNameNS(SOAP_ENV, "Body").item(0).getFirstChild());
			String name = op.getLocalName();
			if ("getSixNumber".equals(name)) {
				String code = String.format("%06d", random.nextInt(1000000));
				answer = response(name, "success", "<sixNumber xsi:type=\"xsd:string\">" + code + "</sixNumber>");
			} else if ("createAccountUserLogin".equals(name)) {
				String username = param(op, "username");
				if (accounts.containsKey(username)) {
					answer = response(name, "exist", "");
				} else {
					accounts.put(username, new String[] { param(op, "password"), param(op, "truename") });
					answer = response(name, "success", "");
				}
			} else {
				answer = fault("soapenv:Client", "No such operation '" + name + "'");
			}
		} catch (Exception e) {
			answer = fault("soapenv:Server", escape(String.valueOf(e)));
		}
		head.append(answer.contains("<soapenv:Fault>") ? "HTTP/1.1 500 Internal Server Error" : "HTTP/1.1 200 OK");
		head.append("\r\nContent-Type: text/xml; charset=utf-8\r\n");
		return answer;
	}

	private static String fault(String code, String text) {
		return envelope("<soapenv:Fault><faultcode>" + code + "</faultcode><faultstring>" + text + "</faultstring></soapenv:Fault>");
	}

	private static Element firstElement(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String param(Element op, String name) {
		for (Element e = firstElement(op.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
			if (name.equals(e.getLocalName())) {
				return e.getTextContent();
			}
		}
		return null;
	}

	private static String response(String op, String result, String outParams) {
		return envelope("<" + op + "Response soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "<" + op + "Return xsi:type=\"xsd:string\">" + result + "</" + op + "Return>" + outParams + "</" + op + "Response>");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV
				+ "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
