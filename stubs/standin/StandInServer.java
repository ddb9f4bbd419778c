/*
 * Stand-in for the web servers the app reaches and that can't be had here (the content server, the
 * social source list, the third-party switch list, the social networks' APIs, the location server).
 * It runs on this machine (port 80 by default, where the app's settings point) and serves the files of
 * a folder given to it; a request for NAME.zip where only the folder NAME exists gets that folder as a
 * ZIP, folder entries before their files. Paths with an API of their own are answered by the handlers
 * registered below.
 *
 * Run: java standin.StandInServer FOLDER [port (80)]
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StandInServer implements HttpHandler {

	public final File root;
	private final HttpServer server;
	private HttpsServer secure;

	public StandInServer(File root_, int port) throws IOException {
		root = root_;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		// The https hosts the code names (Instagram, YouTube, Tumblr), which the JVM's hosts file
		// (jdk.net.hosts.file) points at this machine, are answered on 443 with the JVM's key
		// store (javax.net.ssl.keyStore), when one is set.
		if (System.getProperty("javax.net.ssl.keyStore") != null) {
			secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			try {
				secure.setHttpsConfigurator(new HttpsConfigurator(javax.net.ssl.SSLContext.getDefault()));
			} catch (java.security.NoSuchAlgorithmException x) {
				throw new IOException(x);
			}
			secure.createContext("/", this);
		}
		handle("/ralnevan/2.0/locations/", new Locations(new File(root, "locations.json")));
		handle("/graph/", new FacebookGraph(new File(root, "networks/facebook.json")));
		handle("/twitter/", new TwitterApi(new File(root, "networks/twitter.json")));
		handle("/v1/users/", new InstagramApi(new File(root, "networks/instagram.json")));
		handle("/youtube/v3/", new YouTubeApi(new File(root, "networks/youtube.json")));
		handle("/v2/blog/", new TumblrApi(new File(root, "networks/tumblr.json")));
		server.start();
		if (secure != null)
			secure.start();
	}

	public static void main(String[] args) throws Exception {
		new StandInServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
		System.out.println("StandInServer serving " + args[0]);
	}

	public void close() {
		server.stop(0);
		if (secure != null)
			secure.stop(0);
	}

	/** Registers the handler of an API at a path prefix. */
	public void handle(String prefix, HttpHandler handler) {
		server.createContext(prefix, handler);
		if (secure != null)
			secure.createContext(prefix, handler);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(root, path);
		byte[] body = null;
		if (!path.contains("..")) {
			if (file.isFile())
				body = Files.readAllBytes(file.toPath());
			else if (path.endsWith(".zip") && new File(root, path.substring(0, path.length() - 4)).isDirectory())
				body = zip(new File(root, path.substring(0, path.length() - 4)));
		}
		if (body == null)
			send(exchange, 404, new byte[0]);
		else {
			String type = java.net.URLConnection.guessContentTypeFromName(path);
			exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
			send(exchange, 200, body);
		}
	}

	public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (head || body.length == 0) {
			exchange.close();
			return;
		}
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		add(zip, folder, "");
		zip.close();
		return bytes.toByteArray();
	}

	private static void add(ZipOutputStream zip, File folder, String prefix) throws IOException {
		File[] files = folder.listFiles();
		java.util.Arrays.sort(files);
		for (File f : files)
			if (f.isDirectory()) {
				zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				zip.closeEntry();
			}
		for (File f : files)
			if (f.isDirectory())
				add(zip, f, prefix + f.getName() + "/");
			else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
	}
}
