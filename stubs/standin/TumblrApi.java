/*
 * Stand-in for the Tumblr API v2 (https://api.tumblr.com/v2, pointed at this machine by the JVM's
 * hosts file): GET blog/NAME.tumblr.com/posts?api_key=KEY gives the posts of the blog NAME of
 * networks/tumblr.json, newest first, each with its blog_name.
 */
package standin;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

public class TumblrApi extends NetworkApi {

	public TumblrApi(File file) {
		super(file);
	}

	@Override
	void answer(HttpExchange exchange, String path, Map<String, Object> params) throws Exception {
		String[] parts = path.split("/");
		JSONObject blogs = data.optJSONObject("blogs");
		String name = parts.length == 5 ? parts[3].replaceFirst("\\.tumblr\\.com$", "") : "";
		// Any api_key passes; only a missing one gives 401.
		if (params.get("api_key") == null) {
			send(exchange, 401, meta(401, "Not Authorized"));
		} else if (blogs == null || !blogs.has(name) || !"posts".equals(parts[4])) {
			send(exchange, 404, meta(404, "Not Found"));
		} else {
			JSONObject blog = blogs.getJSONObject(name);
			JSONArray posts = blog.getJSONArray("posts"), list = new JSONArray();
			// Every post is returned, with limit and offset ignored, while Tumblr pages at 20
			// posts by default.
			for (int i = 0; i < posts.length(); i++)
				list.put(new JSONObject(posts.getJSONObject(i).toString()).put("blog_name", name));
			send(exchange, 200, meta(200, "OK").put("response", new JSONObject().put("blog", new JSONObject().put("name", name)
					.put("title", blog.getString("title")).put("posts", posts.length())).put("posts", list).put("total_posts", posts.length())));
		}
	}

	private static JSONObject meta(int status, String message) throws Exception {
		return new JSONObject().put("meta", new JSONObject().put("status", status).put("msg", message)).put("response", new JSONArray());
	}
}
