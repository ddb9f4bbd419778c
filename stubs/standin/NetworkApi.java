/*
 * Common part of the stand-ins for the social networks' web APIs (FacebookGraph, TwitterApi,
 * InstagramApi, YouTubeApi, TumblrApi): each starts from the accounts and posts of a JSON file of
 * the served folder (networks/NAME.json), keeps what is posted to it, and answers in JSON. Calls
 * are answered one at a time.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

abstract class NetworkApi implements HttpHandler {

	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern OAUTH = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	protected final JSONObject data;

	NetworkApi(File file) {
		JSONObject json = new JSONObject();
		try {
			if (file.isFile())
				json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		} catch (Exception x) {
			System.err.println("NetworkApi: " + file + ": " + x);
		}
		data = json;
	}

	/** Answers one call; params holds the query and the form (a file part as byte[]). */
	abstract void answer(HttpExchange exchange, String path, Map<String, Object> params) throws Exception;

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			decode(exchange.getRequestURI().getRawQuery(), params);
			byte[] body = read(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(body, type.substring(type.indexOf("boundary=") + 9), params);
			else if (body.length > 0)
				decode(new String(body, "UTF-8"), params);
			answer(exchange, exchange.getRequestURI().getPath(), params);
		} catch (Exception x) {
			x.printStackTrace();
			StandInServer.send(exchange, 500, String.valueOf(x).getBytes("UTF-8"));
		}
	}

	static void send(HttpExchange exchange, int status, Object json) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		StandInServer.send(exchange, status, json.toString().getBytes("UTF-8"));
	}

	static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		StandInServer.send(exchange, 302, new byte[0]);
	}

	/** The base URL this server was called at, e.g. http://localhost. */
	static String base(HttpExchange exchange) {
		return (exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host");
	}

	/** The OAuth 1.0a parameters of the Authorization header. */
	static Map<String, String> oauth(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			// The parameters are only read here: no oauth_signature, nonce or timestamp is
			// checked, while an OAuth 1.0a server rejects a request whose signature does not
			// match.
			Matcher m = OAUTH.matcher(header);
			while (m.find())
				params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		}
		return params;
	}

	static String date(String pattern, long millis) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	private static void decode(String text, Map<String, Object> params) throws IOException {
		if (text == null)
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, Object> params) throws IOException {
		byte[] mark = ("--" + boundary).getBytes("ISO-8859-1");
		int at = indexOf(body, mark, 0);
		while (at >= 0) {
			int start = at + mark.length + 2;
			int next = indexOf(body, mark, start);
			int end = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (next < 0 || end < 0 || end > next)
				break;
			String head = new String(body, start, end - start, "UTF-8");
			byte[] value = Arrays.copyOfRange(body, end + 4, next - 2);
			Matcher name = NAME.matcher(head);
			if (name.find())
				params.put(name.group(1), head.contains("filename=") ? value : new String(value, "UTF-8"));
			at = next;
		}
	}

	private static int indexOf(byte[] bytes, byte[] part, int from) {
		for (int i = from; i <= bytes.length - part.length; i++) {
			int j = 0;
			while (j < part.length && bytes[i + j] == part[j])
				j++;
			if (j == part.length)
				return i;
		}
		return -1;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer))
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}
}
