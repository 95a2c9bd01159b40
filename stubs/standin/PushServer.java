/*
 * Stand-in for the alarm push server. GET /raise?id=<push ID>&channel=<1-based>&text=<text>
 * raises an alarm; any other request is the app's fetch and takes the oldest alarm, once, as a line
 * "<push ID>\t<channel>\t<text>" (or nothing), whatever IDs the fetch names.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PushServer {
	private final LinkedList<String> mAlarms = new LinkedList<String>();
	private HttpServer mServer;

	/**
	 * Serves on the port (0 for any free one) and returns the port.
	 */
	public int start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] answer = new byte[0];
				synchronized (mAlarms) {
					if (exchange.getRequestURI().getPath().equals("/raise")) {
						Map<String, String> query = new HashMap<String, String>();
						for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
							int eq = pair.indexOf('=');
							query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
						}
						mAlarms.add(query.get("id") + "\t" + query.get("channel") + "\t" + query.get("text"));
					} else if (!mAlarms.isEmpty()) {
						answer = (mAlarms.removeFirst() + "\n").getBytes("UTF-8");
					}
				}
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		mServer.start();
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}
}
