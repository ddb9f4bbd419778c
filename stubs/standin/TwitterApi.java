/*
 * Stand-in for Twitter's REST API 1.1 and its OAuth 1.0a sign-in, as twitter4j calls them (its
 * twitter4j.properties points the URLs at http://localhost/twitter/). It keeps the accounts of
 * networks/twitter.json with their tweets, and what is tweeted:
 *   POST oauth/request_token         a request token for the callback (oauth_callback)
 *   GET  oauth/authorize?oauth_token  the sign-in page: signs in the file's "me" and sends the
 *                                     browser on to the callback with oauth_token and oauth_verifier
 *   POST oauth/access_token          the access token for a request token and its verifier
 *   GET  1.1/account/verify_credentials.json, 1.1/users/show.json?user_id|screen_name
 *   GET  1.1/statuses/user_timeline.json?screen_name[&page][&count]   newest first
 *   POST 1.1/statuses/update.json (status), 1.1/statuses/update_with_media.json (status, media[]);
 *        the photo is served at media/N
 * The 1.1 calls need an access token this server gave. Hashtags are taken from the text.
 */
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Answers every call from maps filled once from the file in the constructor, and adds posted
 * tweets and photos to them in memory.
 */
public class TwitterApi extends NetworkApi {

	private static final String DATE = "EEE MMM dd HH:mm:ss Z yyyy";
	private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

	private final String me;
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private final Map<String, LinkedList<JSONObject>> tweets = new HashMap<String, LinkedList<JSONObject>>();
	private final Map<String, String[]> requests = new HashMap<String, String[]>();
	private final Map<String, String> granted = new HashMap<String, String>();
	private final List<byte[]> media = new ArrayList<byte[]>();
	private long next = System.currentTimeMillis();

	public TwitterApi(File file) {
		super(file);
		me = data.optString("me");
		JSONObject all = data.optJSONObject("users");
		try {
			for (Iterator<String> names = all != null ? all.keys() : new ArrayList<String>().iterator(); names.hasNext();) {
				String name = names.next();
				JSONObject user = all.getJSONObject(name);
				LinkedList<JSONObject> list = new LinkedList<JSONObject>();
				JSONArray given = user.optJSONArray("statuses");
				for (int i = 0; given != null && i < given.length(); i++)
					list.add(given.getJSONObject(i));
				user.remove("statuses");
				user.put("screen_name", name).put("id_str", String.valueOf(user.getLong("id"))).put("created_at", date(DATE, 0))
						.put("profile_image_url_https", user.optString("profile_image_url"));
				users.put(name, user);
				tweets.put(name, list);
			}
		} catch (JSONException x) {
			System.err.println("TwitterApi: " + x);
		}
	}

	@Override
	void answer(HttpExchange exchange, String path, Map<String, Object> params) throws Exception {
		String call = path.substring("/twitter/".length());
		Map<String, String> oauth = oauth(exchange);
		for (String key : new String[] { "oauth_callback", "oauth_verifier" })
			if (params.get(key) instanceof String)
				oauth.put(key, (String) params.get(key));
		if (call.startsWith("media/")) {
			int n = Integer.parseInt(call.substring(6));
			StandInServer.send(exchange, n >= 0 && n < media.size() ? 200 : 404, n >= 0 && n < media.size() ? media.get(n) : new byte[0]);
		} else if (call.equals("oauth/request_token") && oauth.containsKey("oauth_consumer_key")) {
			String token = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
			requests.put(token, new String[] { secret, oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : "oob", null });
			text(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		} else if (call.equals("oauth/authorize") && requests.containsKey(params.get("oauth_token"))) {
			String[] request = requests.get(params.get("oauth_token"));
			request[2] = UUID.randomUUID().toString();
			redirect(exchange, request[1] + (request[1].contains("?") ? "&" : "?") + "oauth_token=" + params.get("oauth_token") + "&oauth_verifier=" + request[2]);
		} else if (call.equals("oauth/access_token") && requests.containsKey(oauth.get("oauth_token"))
				&& requests.get(oauth.get("oauth_token"))[2] != null && requests.get(oauth.get("oauth_token"))[2].equals(oauth.get("oauth_verifier"))) {
			requests.remove(oauth.get("oauth_token"));
			JSONObject user = users.get(me);
			String token = user.getLong("id") + "-" + UUID.randomUUID(), secret = UUID.randomUUID().toString();
			granted.put(token, me);
			text(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + user.getLong("id") + "&screen_name=" + me);
		} else if (call.startsWith("oauth/")) {
			text(exchange, 401, "Invalid request token.");
		} else if (!granted.containsKey(oauth.get("oauth_token"))) {
			error(exchange, 401, 89, "Invalid or expired token.");
		} else if (call.equals("1.1/account/verify_credentials.json")) {
			send(exchange, 200, users.get(granted.get(oauth.get("oauth_token"))));
		} else if (call.equals("1.1/users/show.json")) {
			JSONObject user = users.get(params.get("screen_name"));
			for (JSONObject u : users.values())
				if (String.valueOf(u.getLong("id")).equals(params.get("user_id")))
					user = u;
			if (user != null)
				send(exchange, 200, user);
			else
				error(exchange, 404, 50, "User not found.");
		} else if (call.equals("1.1/statuses/user_timeline.json")) {
			String name = String.valueOf(params.get("screen_name"));
			if (!users.containsKey(name)) {
				error(exchange, 404, 34, "Sorry, that page does not exist.");
				return;
			}
			int count = params.containsKey("count") ? Integer.parseInt((String) params.get("count")) : 20;
			int page = params.containsKey("page") ? Integer.parseInt((String) params.get("page")) : 1;
			JSONArray list = new JSONArray();
			List<JSONObject> all = tweets.get(name);
			for (int i = (page - 1) * count; i >= 0 && i < all.size() && i < page * count; i++)
				list.put(status(name, all.get(i)));
			send(exchange, 200, list);
		} else if ((call.equals("1.1/statuses/update.json") || call.equals("1.1/statuses/update_with_media.json")) && params.get("status") instanceof String) {
			String name = granted.get(oauth.get("oauth_token"));
			JSONObject tweet = new JSONObject().put("id", next++).put("created_at", date(DATE, System.currentTimeMillis())).put("text", params.get("status"));
			if (params.get("media[]") instanceof byte[]) {
				media.add((byte[]) params.get("media[]"));
				tweet.put("media_url", base(exchange) + "/twitter/media/" + (media.size() - 1));
			}
			tweets.get(name).addFirst(tweet);
			send(exchange, 200, status(name, tweet));
		} else {
			error(exchange, 404, 34, "Sorry, that page does not exist.");
		}
	}

	/** A kept tweet as the API gives it: with its user and entities. */
	private JSONObject status(String name, JSONObject tweet) throws Exception {
		String text = tweet.getString("text");
		JSONArray hashtags = new JSONArray();
		for (Matcher m = HASHTAG.matcher(text); m.find();)
			hashtags.put(new JSONObject().put("text", m.group(1)).put("indices", new JSONArray().put(m.start()).put(m.end())));
		// URLs and user mentions always come back as empty lists here, whereas Twitter finds them
		// in the text as it does hashtags.
		JSONObject entities = new JSONObject().put("hashtags", hashtags).put("urls", new JSONArray()).put("user_mentions", new JSONArray());
		if (tweet.has("media_url")) {
			String url = tweet.getString("media_url");
			// Every size is a fixed 64 by 48 whatever photo was uploaded, where Twitter gives each
			// size its real dimensions.
			JSONObject size = new JSONObject().put("w", 64).put("h", 48).put("resize", "fit");
			JSONObject sizes = new JSONObject().put("thumb", size).put("small", size).put("medium", size).put("large", size);
			entities.put("media", new JSONArray().put(new JSONObject().put("id", tweet.getLong("id")).put("id_str", String.valueOf(tweet.getLong("id")))
					.put("type", "photo").put("media_url", url).put("media_url_https", url).put("url", url).put("display_url", url)
					.put("expanded_url", url).put("indices", new JSONArray().put(text.length()).put(text.length())).put("sizes", sizes)));
		}
		return new JSONObject().put("id", tweet.getLong("id")).put("id_str", String.valueOf(tweet.getLong("id")))
				.put("created_at", tweet.getString("created_at")).put("text", text).put("user", users.get(name)).put("entities", entities);
	}

	private static void text(HttpExchange exchange, int status, String text) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		StandInServer.send(exchange, status, text.getBytes("UTF-8"));
	}

	private static void error(HttpExchange exchange, int status, int code, String message) throws Exception {
		send(exchange, status, new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message))));
	}
}
