package kr.co.quatetor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the weather server, which can't be had here. Serves each feed from a data folder:
 * the file is the request path's last part, plus "_gridx_gridy.xml" or "_regId.xml" when the
 * query carries them. Answers 404 where the folder has no such file, and answers the break-news
 * poll (/wid/queryBreakNew.jsp) with "1,<tm>" from the folder's wrn_web_now.xml, or "0" without it.
 */
public class WeatherStubServer {

	private static final Pattern TM = Pattern.compile("<tm>\\s*([^<]+?)\\s*</tm>");

	private final HttpServer server;
	private volatile File dataDir;

	public WeatherStubServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void setDataDir(File dataDir) {
		this.dataDir = dataDir;
	}

	public void stop() {
		server.stop(0);
	}

	/** The data file that a request's path and query name. */
	static String fileName(String path, Map<String, String> query) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (query.containsKey("gridx") && query.containsKey("gridy")) {
			return name + "_" + query.get("gridx") + "_" + query.get("gridy") + ".xml";
		}
		if (query.containsKey("regId")) {
			return name + "_" + query.get("regId") + ".xml";
		}
		return name;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		if (path.endsWith("/queryBreakNew.jsp")) {
			File news = new File(dataDir, "wrn_web_now.xml");
			String answer = "0";
			if (news.isFile()) {
				Matcher m = TM.matcher(new String(Files.readAllBytes(news.toPath()), "UTF-8"));
				if (m.find()) answer = "1," + m.group(1);
			}
			body = answer.getBytes("UTF-8");
		} else {
			File file = new File(dataDir, fileName(path, query));
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else {
				status = 404;
				body = new byte[0];
			}
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Serves the folder given as the first argument on port 80 until the process ends. */
	public static void main(String[] args) throws IOException {
		new WeatherStubServer(80, new File(args.length > 0 ? args[0] : "stubs/data"));
	}
}
