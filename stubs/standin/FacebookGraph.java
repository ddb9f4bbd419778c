/*
 * Stand-in for the Facebook Graph API, reached by the com.facebook stand-in's GraphRequest at
 * facebook.graph.url (http://localhost/graph). It keeps the users and pages of
 * networks/facebook.json with their posts, and what is posted and liked:
 *   GET  ID (or me)       the profile {id, name, link}
 *   GET  ID/posts         {"data":[posts, newest first, each with "from"]}
 *   GET  ID/picture       a redirect to the profile picture
 *   GET  ID/likes         {"data":[the users who liked ID]}
 *   POST me/feed          message: a new post of the signed-in user
 *   POST me/photos        picture (JPEG), caption: a new post with the photo, served at photos/N
 *   POST ID/likes         the signed-in user likes the user, page or post ID
 * The signed-in user is the file's "me". Every call needs an access token.
 */
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

public class FacebookGraph extends NetworkApi {

	private final String me;
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private final Map<String, LinkedList<JSONObject>> posts = new HashMap<String, LinkedList<JSONObject>>();
	private final Map<String, List<String>> likes = new HashMap<String, List<String>>();
	private final List<byte[]> photos = new ArrayList<byte[]>();

	public FacebookGraph(File file) {
		super(file);
		me = data.optString("me");
		JSONObject all = data.optJSONObject("users");
		try {
			for (Iterator<String> ids = all != null ? all.keys() : new ArrayList<String>().iterator(); ids.hasNext();) {
				String id = ids.next();
				JSONObject user = all.getJSONObject(id);
				LinkedList<JSONObject> list = new LinkedList<JSONObject>();
				JSONArray given = user.optJSONArray("posts");
				for (int i = 0; given != null && i < given.length(); i++)
					list.add(given.getJSONObject(i));
				user.remove("posts");
				users.put(id, user.put("id", id));
				posts.put(id, list);
			}
		} catch (JSONException x) {
			System.err.println("FacebookGraph: " + x);
		}
	}

	@Override
	void answer(HttpExchange exchange, String path, Map<String, Object> params) throws Exception {
		String[] parts = path.substring("/graph/".length()).split("/");
		boolean post = "POST".equals(exchange.getRequestMethod());
		if (parts.length == 2 && "photos".equals(parts[0]) && !post) {
			int n = Integer.parseInt(parts[1]);
			if (n >= 0 && n < photos.size())
				StandInServer.send(exchange, 200, photos.get(n));
			else
				error(exchange, 404, "Unknown photo");
			return;
		}
		// Only the presence of access_token is checked, so any value passes here; the Graph API
		// rejects an invalid or expired token with an OAuthException.
		if (params.get("access_token") == null) {
			error(exchange, 400, "An active access token must be used to query information about the current user.");
			return;
		}
		String id = "me".equals(parts[0]) ? me : parts[0];
		String edge = parts.length > 1 ? parts[1] : "";
		if (!users.containsKey(id) && !(edge.equals("likes") && find(id) != null)) {
			error(exchange, 404, "Unsupported request. Object with ID '" + id + "' does not exist");
		} else if (!post && edge.isEmpty()) {
			// No fields parameter is read: the whole user object of the file comes back, picture
			// included, while the Graph API answers with the fields the call names.
			send(exchange, 200, users.get(id));
		} else if (!post && edge.equals("posts")) {
			JSONArray list = new JSONArray();
			// Every post comes back at once, with no paging object, and limit is ignored; the
			// Graph API pages long edges.
			for (JSONObject p : posts.get(id))
				list.put(new JSONObject(p.toString()).put("from", new JSONObject().put("id", id).put("name", users.get(id).optString("name"))));
			send(exchange, 200, new JSONObject().put("data", list));
		} else if (!post && edge.equals("picture")) {
			redirect(exchange, users.get(id).optString("picture"));
		} else if (!post && edge.equals("likes")) {
			JSONArray list = new JSONArray();
			for (String liker : likes.containsKey(id) ? likes.get(id) : new ArrayList<String>())
				list.put(new JSONObject().put("id", liker).put("name", users.get(liker).optString("name")));
			send(exchange, 200, new JSONObject().put("data", list));
		} else if (post && edge.equals("likes")) {
			if (!likes.containsKey(id))
				likes.put(id, new ArrayList<String>());
			if (!likes.get(id).contains(me))
				likes.get(id).add(me);
			send(exchange, 200, new JSONObject().put("success", true));
		} else if (post && id.equals(me) && edge.equals("feed") && params.get("message") instanceof String) {
			send(exchange, 200, new JSONObject().put("id", add(params.get("message"), null)));
		} else if (post && id.equals(me) && edge.equals("photos") && params.get("picture") instanceof byte[]) {
			photos.add((byte[]) params.get("picture"));
			String picture = base(exchange) + "/graph/photos/" + (photos.size() - 1);
			send(exchange, 200, new JSONObject().put("id", String.valueOf(photos.size() - 1)).put("post_id", add(params.get("caption"), picture)));
		} else {
			error(exchange, 400, "Unsupported " + exchange.getRequestMethod() + " request");
		}
	}

	private String add(Object message, String picture) throws Exception {
		LinkedList<JSONObject> list = posts.get(me);
		String id = me + "_" + System.currentTimeMillis() + list.size();
		JSONObject post = new JSONObject().put("id", id).put("message", message == null ? "" : message)
				.put("created_time", date("yyyy-MM-dd'T'HH:mm:ssZ", System.currentTimeMillis()));
		list.addFirst(picture == null ? post : post.put("picture", picture));
		return id;
	}

	private JSONObject find(String id) {
		for (LinkedList<JSONObject> list : posts.values())
			for (JSONObject p : list)
				if (id.equals(p.optString("id")))
					return p;
		return null;
	}

	private static void error(HttpExchange exchange, int status, String message) throws Exception {
		// Every error here, an unknown ID included, gets type OAuthException and no numeric code;
		// Facebook's own errors carry a code, and an object that does not exist gives
		// GraphMethodException.
		send(exchange, status, new JSONObject().put("error", new JSONObject().put("message", message).put("type", "OAuthException")));
	}
}
