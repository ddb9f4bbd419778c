/*
 * Stand-in for the YouTube Data API v3 (https://www.googleapis.com/youtube/v3/, pointed at this
 * machine by the JVM's hosts file), for the channels of networks/youtube.json:
 *   GET search?part=id&channelId=C&type=video&maxResults=N&key=K   the channel's video ids
 *   GET videos?part=snippet&id=V[,V...]&key=K                       the videos' snippets
 */
package standin;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Answers each call afresh from the file's channels and keeps no state of its own.
 */
public class YouTubeApi extends NetworkApi {

	public YouTubeApi(File file) {
		super(file);
	}

	@Override
	void answer(HttpExchange exchange, String path, Map<String, Object> params) throws Exception {
		JSONObject channels = data.optJSONObject("channels") != null ? data.optJSONObject("channels") : new JSONObject();
		JSONArray items = new JSONArray();
		// Any key passes because only its presence is checked, unlike the real API, which rejects
		// an invalid key.
		if (params.get("key") == null) {
			send(exchange, 403, new JSONObject().put("error", new JSONObject().put("code", 403).put("message", "The request is missing a valid API key.")));
			return;
		} else if (path.endsWith("/search") && channels.has(String.valueOf(params.get("channelId")))) {
			JSONArray videos = channels.getJSONObject((String) params.get("channelId")).getJSONArray("videos");
			int max = params.containsKey("maxResults") ? Integer.parseInt((String) params.get("maxResults")) : 5;
			for (int i = 0; i < videos.length() && i < max; i++)
				items.put(new JSONObject().put("kind", "youtube#searchResult")
						.put("id", new JSONObject().put("kind", "youtube#video").put("videoId", videos.getJSONObject(i).getString("id"))));
		} else if (path.endsWith("/videos") && params.get("id") != null) {
			List<String> ids = Arrays.asList(((String) params.get("id")).split(","));
			for (Iterator<String> c = channels.keys(); c.hasNext();) {
				String id = c.next();
				JSONObject channel = channels.getJSONObject(id);
				JSONArray videos = channel.getJSONArray("videos");
				for (int i = 0; i < videos.length(); i++) {
					JSONObject video = videos.getJSONObject(i);
					// The description is always empty here, where the real API returns the video's
					// own text.
					if (ids.contains(video.getString("id")))
						items.put(new JSONObject().put("kind", "youtube#video").put("id", video.getString("id")).put("snippet", new JSONObject()
								.put("publishedAt", video.getString("publishedAt")).put("channelId", id).put("title", video.getString("title"))
								.put("description", "").put("channelTitle", channel.getString("title"))
								.put("thumbnails", new JSONObject().put("default", new JSONObject().put("url", video.getString("thumbnail")).put("width", 120).put("height", 90)))));
				}
			}
		} else if (!path.endsWith("/search")) {
			send(exchange, 404, new JSONObject().put("error", new JSONObject().put("code", 404).put("message", "Not Found")));
			return;
		}
		send(exchange, 200, new JSONObject().put("kind", path.endsWith("/search") ? "youtube#searchListResponse" : "youtube#videoListResponse").put("items", items));
	}
}
