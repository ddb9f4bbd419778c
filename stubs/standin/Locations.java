/*
 * Stand-in for the Ralnevan cloud's location service (its 2.0+ REST API, reached through the SDK's
 * Endpoint). POST .../locations/<appKey>/local with {"latitude","longitude","maxLocations"} is
 * answered {"locations":[{"regionId","latitude","longitude","radius"}, ...]}: the regions of the
 * file it is given (the same form), nearest first, at most maxLocations. POST .../enter and .../exit
 * with {"xid","regionId"} are recorded and answered 204.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class Locations implements HttpHandler {

	private static final double EARTH_RADIUS = 6371000;

	private static final List<String> reports = new ArrayList<String>();

	private final File regions;

	public Locations(File regions_) {
		regions = regions_;
		synchronized (reports) {
			reports.clear();
		}
	}

	/** The enter and exit reports of the latest server, oldest first: "appKey enter|exit regionId xid". */
	public static List<String> reports() {
		synchronized (reports) {
			return new ArrayList<String>(reports);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		String call = path[path.length - 1];
		String appKey = path[path.length - 2];
		if (!"POST".equals(exchange.getRequestMethod())) {
			StandInServer.send(exchange, 405, new byte[0]);
			return;
		}
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			if ("local".equals(call)) {
				StandInServer.send(exchange, 200, local(request).toString().getBytes("UTF-8"));
			}
			else if ("enter".equals(call) || "exit".equals(call)) {
				synchronized (reports) {
					reports.add(appKey + " " + call + " " + request.getString("regionId") + " " + request.getString("xid"));
				}
				StandInServer.send(exchange, 204, new byte[0]);
			}
			else {
				StandInServer.send(exchange, 404, new byte[0]);
			}
		}
		catch (JSONException x) {
			StandInServer.send(exchange, 400, String.valueOf(x.getMessage()).getBytes("UTF-8"));
		}
	}

	private JSONObject local(JSONObject request) throws JSONException, IOException {
		final double latitude = request.getDouble("latitude");
		final double longitude = request.getDouble("longitude");
		int max = request.optInt("maxLocations", Integer.MAX_VALUE);
		JSONArray all = regions.isFile() ? new JSONObject(new String(Files.readAllBytes(regions.toPath()), "UTF-8")).getJSONArray("locations") : new JSONArray();
		List<JSONObject> sorted = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++)
			sorted.add(all.getJSONObject(i));
		Collections.sort(sorted, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(distance(latitude, longitude, a), distance(latitude, longitude, b));
			}
		});
		JSONArray nearest = new JSONArray();
		for (int i = 0; i < sorted.size() && i < max; i++)
			nearest.put(sorted.get(i));
		return new JSONObject().put("locations", nearest);
	}

	/** Metres from the point to the region's centre, on a sphere. */
	private static double distance(double latitude, double longitude, JSONObject region) {
		double lat1 = Math.toRadians(latitude), lat2 = Math.toRadians(region.optDouble("latitude"));
		double dlat = lat2 - lat1, dlng = Math.toRadians(region.optDouble("longitude") - longitude);
		double h = Math.sin(dlat / 2) * Math.sin(dlat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dlng / 2) * Math.sin(dlng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}
}
