// Stand-in for the association's API server: answers GET .../Get<Entity>.php with the file
// <Entity>.xml of a folder, as it stands, or 404 with an error page when there is none.
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

	private static final Pattern ENTITY = Pattern.compile("Get(\\w+)\\.php$");
	private final HttpServer server;

	public ApiServer(final File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			Matcher m = ENTITY.matcher(exchange.getRequestURI().getPath());
			File file = m.find() ? new File(folder, m.group(1) + ".xml") : null;
			boolean found = file != null && file.isFile();
			byte[] body = found ? Files.readAllBytes(file.toPath()) : "<html><body>404 Not Found</body></html>".getBytes();
			exchange.getResponseHeaders().set("Content-Type", found ? "text/xml" : "text/html");
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
			exchange.close();
		});
		server.start();
	}

	/** The URL pattern for the app's setting dmyv.api.url. */
	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/IAPP/Get%s.php";
	}

	public void stop() {
		server.stop(0);
	}
}
