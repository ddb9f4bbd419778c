/*
 * Stand-in for the Instagram API v1 (https://api.instagram.com/v1, pointed at this machine by the
 * JVM's hosts file): GET users/ID/media/recent?count=N&client_id=KEY gives the user's media of
 * networks/instagram.json, newest first (count 0: all), with the user in each.
 */
package standin;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

public class InstagramApi extends NetworkApi {

	public InstagramApi(File file) {
		super(file);
	}

	@Override
	void answer(HttpExchange exchange, String path, Map<String, Object> params) throws Exception {
		String[] parts = path.split("/");
		JSONObject users = data.optJSONObject("users");
		JSONObject user = users != null && parts.length == 6 ? users.optJSONObject(parts[3]) : null;
		// Only the presence of client_id is checked; any key passes here.
		if (params.get("client_id") == null) {
			error(exchange, "OAuthParameterException", "Missing client_id or access_token URL parameter.");
		} else if (user == null || !"media".equals(parts[4]) || !"recent".equals(parts[5])) {
			error(exchange, "APINotFoundError", "this user does not exist");
		} else {
			int count = params.containsKey("count") ? Integer.parseInt((String) params.get("count")) : 20;
			JSONObject owner = new JSONObject().put("id", parts[3]).put("username", user.getString("username"))
					.put("full_name", user.getString("full_name")).put("profile_picture", user.getString("profile_picture"));
			JSONArray media = user.getJSONArray("media"), list = new JSONArray();
			for (int i = 0; i < media.length() && (count <= 0 || i < count); i++) {
				JSONObject item = new JSONObject(media.getJSONObject(i).toString());
				String image = (String) item.remove("image");
				Object caption = item.remove("caption");
				// Only a 150x150 thumbnail is given, where Instagram's media also carried
				// low_resolution and standard_resolution images.
				item.put("user", owner).put("images", new JSONObject().put("thumbnail", new JSONObject().put("url", image).put("width", 150).put("height", 150)))
						.put("caption", caption instanceof String ? new JSONObject().put("text", caption).put("from", owner) : JSONObject.NULL);
				list.put(item);
			}
			send(exchange, 200, new JSONObject().put("meta", new JSONObject().put("code", 200)).put("data", list));
		}
	}

	private static void error(HttpExchange exchange, String type, String message) throws Exception {
		send(exchange, 400, new JSONObject().put("meta", new JSONObject().put("code", 400).put("error_type", type).put("error_message", message)));
	}
}
