// Stand-in for the server that the install-referrer receiver registers installs with, which can't
// be had here: an HTTP server on the JDK's com.sun.net.httpserver at the port and path of the URL
// it is given. Each POST's referrer_type and device_id are kept, printed on one line, answered 200.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class ReferrerServer {

	private final HttpServer server;
	private final BlockingQueue<Map<String, String>> registrations = new LinkedBlockingQueue<>();

	public ReferrerServer(String url) throws IOException {
		URI uri = URI.create(url);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), exchange -> {
			Map<String, String> form = new HashMap<>();
			for (NameValuePair pair : URLEncodedUtils.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8)) {
				form.put(pair.getName(), pair.getValue());
			}
			Map<String, String> registration = new HashMap<>();
			registration.put("referrer_type", form.get("referrer_type"));
			registration.put("device_id", form.get("device_id"));
			registrations.add(registration);
			System.out.println("referrer server: registered " + registration);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
	}

	public ReferrerServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The next registration, waiting up to millis for it; null when none came. */
	public Map<String, String> next(long millis) throws InterruptedException {
		return registrations.poll(millis, TimeUnit.MILLISECONDS);
	}
}
