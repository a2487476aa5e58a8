/*
 * Stand-in for the online frame server (http://www.frameserver.example/frames/): a small HTTP
 * server on this machine that serves a folder of frames, NAME/thumb.png, frame.png and dimen.txt,
 * and answers /frames/ with the frame names, one a line. The app keeps its address; tests and the
 * start reach this server through the JVM's http.proxyHost and http.proxyPort.
 */
package frameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

public class FrameServer {
	private final HttpServer mServer;

	/** Serves folder on port (0 picks a free one) of localhost until stop. */
	public FrameServer(final File folder, int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		mServer.createContext("/frames/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath().substring("/frames/".length());
				byte[] body = null;
				if (path.isEmpty()) {
					String[] names = folder.list();
					Arrays.sort(names);
					StringBuilder list = new StringBuilder();
					for (String name : names)
						list.append(name).append('\n');
					body = list.toString().getBytes("UTF-8");
				} else {
					File file = new File(folder, path);
					if (file.isFile())
						body = Files.readAllBytes(file.toPath());
				}
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}
}
