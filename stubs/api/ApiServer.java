// Stand-in for the organization API that PridemexCore calls (its base path /l), which can't be
// reached from here. It computes each answer from the request and the organizations in a data
// file, keeps the devices' push tokens in memory, and prints a line for each request it serves.
// Run it with the JDK alone: java stubs/api/ApiServer.java PORT [stubs/api/organizations.csv]
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer implements HttpHandler {

	private static final Pattern JSON_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|true|false|null)");

	/** Each row: code, id, versionPlatform, name, city, state. */
	private final List<String[]> organizations = new ArrayList<>();
	/** Push registration ids of the devices signed in with each session token. */
	private final Map<String, Set<String>> devices = new ConcurrentHashMap<>();

	public ApiServer(Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				organizations.add(line.split(",", -1));
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		new ApiServer(Paths.get(args.length > 1 ? args[1] : "stubs/api/organizations.csv")).start(port);
		System.out.println("API stand-in at http://127.0.0.1:" + port + "/l");
	}

	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/l/api/1/", this);
		server.start();
		return server;
	}

	/** The push registration ids recorded for a session token. */
	public Set<String> devices(String token) {
		return devices.getOrDefault(token, Set.of());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		String answer;
		if (!"POST".equals(exchange.getRequestMethod())) {
			status = 405;
			answer = error("Only POST is served.");
		} else if (path.endsWith("/getOrganization")) {
			String[] row = find(query.get("clientWebIdentifier"));
			if (row == null) {
				status = 404;
				answer = error("No organization has the code " + query.get("clientWebIdentifier") + ".");
			} else {
				answer = String.format("{\"id\":%s,\"versionPlatform\":%s,\"organizationName\":%s}", row[1], row[2], quote(row[3]));
			}
		} else if (path.endsWith("/lookupOrganization")) {
			answer = lookup(fields(body));
		} else if (path.endsWith("/updateDeviceToken")) {
			String token = query.get("tokenId");
			String device = query.get("newToken");
			if (token == null || token.isEmpty() || device == null || device.isEmpty()) {
				status = 400;
				answer = error("tokenId and newToken are required.");
			} else {
				Set<String> ids = devices.computeIfAbsent(token, key -> ConcurrentHashMap.newKeySet());
				if (query.get("oldToken") != null) {
					ids.remove(query.get("oldToken"));
				}
				ids.add(device);
				answer = "{\"result\":\"ok\"}";
			}
		} else {
			status = 404;
			answer = error("Unknown call " + path + ".");
		}
		System.out.println(String.format("%s %s %s -> %d %s", exchange.getRequestMethod(), exchange.getRequestURI(), body, status, answer));
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String[] find(String code) {
		for (String[] row : organizations) {
			if (row[0].equalsIgnoreCase(code)) {
				return row;
			}
		}
		return null;
	}

	/** The organizations in the city (ignoring case) and, unless isOutsideUS, in the state. */
	private String lookup(Map<String, String> request) {
		boolean outsideUs = "true".equals(request.get("isOutsideUS"));
		List<String> found = new ArrayList<>();
		for (String[] row : organizations) {
			if (row[4].equalsIgnoreCase(request.get("city")) && (outsideUs || row[5].equalsIgnoreCase(request.get("state")))) {
				found.add(String.format("{\"id\":%s,\"versionPlatform\":%s,\"churchName\":%s,\"churchCity\":%s,\"churchState\":%s,\"clientWebIdentifier\":%s}",
						row[1], row[2], quote(row[3]), quote(row[4]), quote(row[5]), quote(row[0])));
			}
		}
		return "{\"organizations\":[" + String.join(",", found) + "]}";
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> values = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int at = pair.indexOf('=');
				if (at > 0) {
					values.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	/** The fields of a flat JSON object: strings unescaped, true and false as text. */
	private static Map<String, String> fields(String json) {
		Map<String, String> values = new HashMap<>();
		Matcher matcher = JSON_FIELD.matcher(json);
		while (matcher.find()) {
			String value = matcher.group(3) != null ? matcher.group(3).replaceAll("\\\\(.)", "$1") : matcher.group(2);
			values.put(matcher.group(1), "null".equals(matcher.group(2)) ? null : value);
		}
		return values;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String error(String message) {
		return "{\"errorMessage\":" + quote(message) + "}";
	}
}
