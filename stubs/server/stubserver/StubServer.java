/*
 * Stand-in for the game's update server and feedback server, which cannot be had here: one JDK
 * HttpServer on 127.0.0.1:80, which update.example and feedback.example reach through stubs/hosts.
 * A GET serves a file of the folder it is given (404 when there is none); POST /www/feedback/submit
 * keeps the body it receives and answers 200.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubServer {

	public final List<String> fetched = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	public StubServer(File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = new byte[0];
			int status = 200;
			if ("POST".equals(exchange.getRequestMethod()) && path.equals("/www/feedback/submit")) {
				feedback.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			} else {
				fetched.add(path.substring(1));
				File file = new File(folder, path);
				if (file.isFile()) {
					body = Files.readAllBytes(file.toPath());
				} else {
					status = 404;
				}
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
