// Plain stand-in for the app's three servers, which can't be had here: the interface server that
// stores the uploaded actions (/Interface), the content server (/content/, files from
// stubs/stubserver/content) and the toilet service (/client/get.php). It runs on 127.0.0.1 only
// and answers from the requests and the state it keeps.
package stubserver;

import com.alsator.p537.globals.Globals;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ftcore.FTMessage;
import ftcore.FTMessageConverter;
import ftcore.FTResponse;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer
{
	private static final String ContentFolder = "stubs/stubserver/content";
	/**
	 * toiletsNear finds the toilets within this many metres of the given point.
	 */
	private static final double ToiletsRange = 20000;
	private static final double EarthRadius = 6371000;

	/**
	 * Each stored action: Action and CreatedOn as Integer, TargetIdentifier and UserIdentifier as
	 * String or null.
	 */
	public final List<Map<String, Object>> actions = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	/**
	 * The kept toilets, each with the keys that toiletsNear serves (besides the distance it computes).
	 */
	public final List<Map<String, Object>> toilets = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	/**
	 * Each rating: osmOrigin, osmId (Long), rating (the path's number), userId, comment.
	 */
	public final List<Map<String, Object>> ratings = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

	private final HttpServer _server;
	private final Path _content = new File(ContentFolder).toPath().toAbsolutePath().normalize();
	private final FTMessageConverter _messageConverter = new FTMessageConverter();
	private final Gson _gson = new Gson();
	private long _nextOsmId = 1;

	private StubServer(int port) throws IOException
	{
		_messageConverter.setEncryptionKey(Globals.backupAESKey());

		addToilet("WC Stephansplatz", "Stephansplatz", null, 48.20849, 16.37252, "06:00-24:00", true, false, false, false, true, 4);
		addToilet("WC Graben", "Graben", "22", 48.20868, 16.37036, "07:00-22:00", false, true, true, false, false, 5);
		addToilet("WC Schwedenplatz", "Schwedenplatz", null, 48.21175, 16.37789, "06:00-24:00", true, false, false, false, false, 3);
		addToilet("WC Stadtpark", "Parkring", "1", 48.20469, 16.37964, "08:00-20:00", false, true, true, true, true, 3);
		addToilet("WC Karlsplatz", "Karlsplatz", null, 48.20058, 16.36953, "00:00-24:00", true, false, false, false, true, 2);
		addToilet("WC Rathauspark", "Rathausplatz", "1", 48.21050, 16.35903, "08:00-20:00", false, true, true, true, false, 4);

		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_server.createContext("/Interface", this::handleInterface);
		_server.createContext("/content/", this::handleContent);
		_server.createContext("/client/get.php", this::handleToilets);
		_server.start();
	}

	/**
	 * Starts the server on the port, 0 for a free one.
	 */
	public static StubServer start(int port) throws IOException
	{
		return new StubServer(port);
	}

	public int getPort()
	{
		return _server.getAddress().getPort();
	}

	public void stop()
	{
		_server.stop(0);
	}

	public static void main(String[] args) throws Exception
	{
		StubServer server = start((args.length > 0) ? Integer.parseInt(args[0]) : 8080);
		String base = "http://127.0.0.1:" + server.getPort();

		System.out.println("-Dcedapp.serverURL=" + base + "/Interface -Dcedapp.interfaceURL=" + base + "/content/ -Dcedapp.locationsServer1=" + base + " -Dcedapp.locationsServer2=" + base);
		Thread.currentThread().join();
	}

	// Interface server: each RequestAction of the RequestList is stored and answered with status 0.
	private void handleInterface(HttpExchange exchange) throws IOException
	{
		FTMessage request = _messageConverter.convertStringToMessage(readForm(exchange).get("Request"));
		Object requests = (request != null) ? request.getProperty("Requests") : null;
		if (!(requests instanceof List))
		{
			send(exchange, 400, "No request list");
			return;
		}

		ArrayList<FTResponse> responses = new ArrayList<FTResponse>();
		for (Object item : (List<?>) requests)
		{
			FTResponse response = new FTResponse();
			response.setStatusCode(1);
			if (item instanceof FTMessage && "RequestAction".equals(((FTMessage) item).getClassIdentifier()))
			{
				FTMessage action = (FTMessage) item;
				Map<String, Object> values = new LinkedHashMap<String, Object>();
				values.put("Action", action.getPropertyInteger("Action"));
				values.put("CreatedOn", action.getPropertyInteger("CreatedOn"));
				values.put("TargetIdentifier", action.getPropertyString("TargetIdentifier"));
				values.put("UserIdentifier", action.getPropertyString("UserIdentifier"));
				actions.add(values);
				response.setStatusCode(0);
			}
			responses.add(response);
		}

		FTMessage result = new FTMessage();
		result.setClassIdentifier("ResponseList");
		result.setProperty("Responses", responses);
		send(exchange, 200, _messageConverter.convertMessageToString(result));
	}

	// Content server: the raw bytes of a file in the content folder.
	private void handleContent(HttpExchange exchange) throws IOException
	{
		Path file = _content.resolve(exchange.getRequestURI().getPath().substring("/content/".length())).normalize();
		if (!file.startsWith(_content) || !Files.isRegularFile(file))
		{
			send(exchange, 404, "Not found");
			return;
		}
		send(exchange, 200, Files.readAllBytes(file));
	}

	// Toilet service: ext=toiletsNear/<lat>/<lon>/<max>/<appId>, rateToilet/<osmOrigin>/<osmId>/<rating>/<userId>/<appId>
	// or addToilet/<type>/<userId>/<appId>.
	@SuppressWarnings("unchecked")
	private void handleToilets(HttpExchange exchange) throws IOException
	{
		String ext = parseForm(exchange.getRequestURI().getRawQuery()).get("ext");
		String[] parts = (ext != null) ? ext.split("/", -1) : new String[] { "" };
		try
		{
			if (parts[0].equals("toiletsNear") && parts.length >= 4)
			{
				double lat = Double.parseDouble(parts[1]);
				double lon = Double.parseDouble(parts[2]);
				int max = Integer.parseInt(parts[3]);

				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				synchronized (toilets)
				{
					for (Map<String, Object> toilet : toilets)
					{
						double distance = distance(lat, lon, (Double) toilet.get("lat"), (Double) toilet.get("lon"));
						if (distance <= ToiletsRange)
						{
							Map<String, Object> entry = new LinkedHashMap<String, Object>(toilet);
							entry.put("distance", (double) Math.round(distance));
							found.add(entry);
						}
					}
				}
				found.sort((a, b) -> Double.compare((Double) a.get("distance"), (Double) b.get("distance")));

				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("returnCode", "OK");
				data.put("toilets", found.subList(0, Math.max(0, Math.min(max, found.size()))));
				send(exchange, 200, _gson.toJson(Collections.singletonMap("data", data)));
			}
			else if (parts[0].equals("rateToilet") && parts.length >= 5)
			{
				Long osmId = Long.valueOf(parts[2]);
				if (findToilet(parts[1], osmId) == null)
				{
					send(exchange, 404, "Toilette nicht gefunden");
					return;
				}
				Map<String, Object> rating = new LinkedHashMap<String, Object>();
				rating.put("osmOrigin", parts[1]);
				rating.put("osmId", osmId);
				rating.put("rating", Integer.valueOf(parts[3]));
				rating.put("userId", parts[4]);
				rating.put("comment", readForm(exchange).get("comment"));
				ratings.add(rating);
				send(exchange, 200, "Danke für Ihre Meldung.");
			}
			else if (parts[0].equals("addToilet") && parts.length >= 3)
			{
				Map<String, Object> toiletData = (Map<String, Object>) ((Map<String, Object>) _gson.fromJson(readForm(exchange).get("json"), Map.class)).get("toiletData");
				Map<String, Object> address = (Map<String, Object>) toiletData.get("addressDto");
				Map<String, Object> point = (Map<String, Object>) address.get("point");

				Map<String, Object> toilet = newToilet((String) address.get("name"), (String) address.get("street"), (String) address.get("houseNumber"), (Double) point.get("lat"), (Double) point.get("lng"));
				putIfSet(toilet, "postCode", address.get("postCode"));
				putIfSet(toilet, "note", toiletData.get("note"));
				putIfSet(toilet, "fee", toiletData.get("fee"));
				putIfSet(toilet, "wheelchair", toiletData.get("wheelchair"));
				putIfSet(toilet, "userId", parts[2]);
				toilet.put("rating", (toiletData.get("rating") instanceof Double) ? ((Double) toiletData.get("rating")).intValue() : 0);
				toilets.add(toilet);

				String name = (String) address.get("name");
				send(exchange, 200, "Vielen Dank! Die Toilette" + ((name != null && name.length() > 0) ? " „" + name + "“" : "") + " wurde hinzugefügt.");
			}
			else
			{
				send(exchange, 404, "Unbekannte Anfrage");
			}
		}
		catch (RuntimeException e)
		{
			send(exchange, 400, "Ungültige Anfrage");
		}
	}

	private void addToilet(String name, String street, String houseNumber, double lat, double lon, String openingHours, boolean unisex, boolean female, boolean male, boolean child, boolean diaper, int rating)
	{
		Map<String, Object> toilet = newToilet(name, street, houseNumber, lat, lon);
		toilet.put("rating", rating);
		toilet.put("openingHours", openingHours);
		toilet.put("unisex", unisex);
		toilet.put("female", female);
		toilet.put("male", male);
		toilet.put("child", child);
		toilet.put("diaper", diaper);
		toilets.add(toilet);
	}

	/**
	 * A toilet with a new osmId; values left null are left out, as the app can't read a JSON null.
	 */
	private synchronized Map<String, Object> newToilet(String name, String street, String houseNumber, Double lat, Double lon)
	{
		Map<String, Object> toilet = new LinkedHashMap<String, Object>();
		putIfSet(toilet, "name", name);
		putIfSet(toilet, "street", street);
		putIfSet(toilet, "houseNumber", houseNumber);
		toilet.put("osmId", _nextOsmId++);
		toilet.put("osmOrigin", "node");
		toilet.put("amenity", "toilets");
		toilet.put("lat", (lat != null) ? lat : 0.0);
		toilet.put("lon", (lon != null) ? lon : 0.0);
		return toilet;
	}

	private Map<String, Object> findToilet(String osmOrigin, Long osmId)
	{
		synchronized (toilets)
		{
			for (Map<String, Object> toilet : toilets)
			{
				if (osmOrigin.equals(toilet.get("osmOrigin")) && osmId.equals(toilet.get("osmId")))
				{
					return toilet;
				}
			}
		}
		return null;
	}

	private static void putIfSet(Map<String, Object> map, String key, Object value)
	{
		if (value != null && !"".equals(value))
		{
			map.put(key, value);
		}
	}

	/**
	 * The great-circle distance in metres (haversine).
	 */
	private static double distance(double lat1, double lon1, double lat2, double lon2)
	{
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EarthRadius * Math.asin(Math.sqrt(a));
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException
	{
		return parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static Map<String, String> parseForm(String form)
	{
		Map<String, String> result = new HashMap<String, String>();
		if (form != null)
		{
			for (String field : form.split("&"))
			{
				int index = field.indexOf('=');
				if (index > 0)
				{
					result.put(URLDecoder.decode(field.substring(0, index), StandardCharsets.UTF_8), URLDecoder.decode(field.substring(index + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return result;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream output = exchange.getResponseBody())
		{
			output.write(body);
		}
	}
}
