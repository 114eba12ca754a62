/*
 * Loads each gallery once, adds a two-name "urls" array plus "votes" and "ratio" from its per-star
 * counts, and keeps the list sorted by "date" string, newest first. Each request goes through
 * handle, which picks the newer board, the older board, the feed (only with query json=1) or,
 * failing those, an image file by the path's last segment with any "thumb_" prefix dropped. Lists
 * are cut into pages of PAGE galleries. A vote changes the shared in-memory gallery and recounts
 * it, so later answers show the new totals until the process ends.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the servers the app talks to and that can't be had here: the image-board backend
 * (/2/board/... for imgboard2, /board/... for the older client), the image host and a WordPress
 * JSON feed. It holds the galleries of stubs/backend/galleries.json and the images beside them and
 * computes every answer from them. It answers whatever host is asked, so the app reaches it
 * through the JVM proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=its port).
 * Run alone: BackendServer [port] [data folder].
 */
public class BackendServer {

	static final int PAGE = 3;
	static final Pattern BOARD2 = Pattern.compile("/2/board/[^/]+(/.*)?");
	static final Pattern BOARD = Pattern.compile("/board/[^/]+/(.*)");
	static final Pattern FEED = Pattern.compile(".*/page/(\\d+)/?");

	final File dir;
	final List<JsonObject> galleries = new ArrayList<JsonObject>();
	final Random random = new Random();
	HttpServer server;

	public BackendServer(File dir) throws IOException {
		this.dir = dir;
		String data = new String(Files.readAllBytes(new File(dir, "galleries.json").toPath()), StandardCharsets.UTF_8);
		for (JsonElement element : JsonParser.parseString(data).getAsJsonArray()) {
			JsonObject gallery = element.getAsJsonObject();
			JsonArray urls = new JsonArray();
			urls.add(gallery.get("file").getAsString());
			urls.add("thumb_" + gallery.get("file").getAsString());
			gallery.add("urls", urls);
			count(gallery);
			galleries.add(gallery);
		}
		galleries.sort(Comparator.comparing((JsonObject g) -> g.get("date").getAsString()).reversed());
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer backend = new BackendServer(new File("stubs/backend"));
		backend.listen(port);
		return backend;
	}

	public void listen(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		BackendServer backend = new BackendServer(new File(args.length > 1 ? args[1] : "stubs/backend"));
		backend.listen(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in listening on 127.0.0.1:" + backend.getPort());
	}

	/** votes and ratio from the per-star counts */
	static void count(JsonObject gallery) {
		int votes = 0, sum = 0;
		for (Map.Entry<String, JsonElement> star : gallery.getAsJsonObject("vote_stats").entrySet()) {
			votes += star.getValue().getAsInt();
			sum += Integer.parseInt(star.getKey()) * star.getValue().getAsInt();
		}
		gallery.addProperty("votes", votes);
		gallery.addProperty("ratio", votes == 0 ? 0 : (double) sum / votes);
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		Matcher m;
		try {
			if ((m = BOARD2.matcher(path)).matches()) {
				board2(exchange, m.group(1) == null ? "" : m.group(1));
			} else if ((m = BOARD.matcher(path)).matches()) {
				board(exchange, m.group(1));
			} else if ((m = FEED.matcher(path)).matches() && "json=1".equals(exchange.getRequestURI().getQuery())) {
				feed(exchange, Integer.parseInt(m.group(1)));
			} else {
				File image = new File(dir, "images/" + path.substring(path.lastIndexOf('/') + 1).replaceFirst("^thumb_", ""));
				if (image.isFile()) {
					reply(exchange, 200, Files.readAllBytes(image.toPath()));
				} else {
					error(exchange, 404, "not found: " + path);
				}
			}
		} catch (RuntimeException e) {
			error(exchange, 400, "bad request: " + e);
		}
	}

	void board2(HttpExchange exchange, String rest) throws IOException {
		String[] parts = rest.split("/");
		String what = parts.length > 1 ? parts[1] : "";
		if (rest.isEmpty()) {
			json(exchange, 200, array(galleries.subList(0, Math.min(PAGE, galleries.size()))));
		} else if (what.equals("startkey") && parts.length == 3) {
			List<JsonObject> page = new ArrayList<JsonObject>();
			for (JsonObject gallery : galleries) {
				if (gallery.get("date").getAsString().compareTo(parts[2]) <= 0 && page.size() < PAGE) {
					page.add(gallery);
				}
			}
			json(exchange, 200, array(page));
		} else if (rest.startsWith("/top/")) {
			List<JsonObject> top = new ArrayList<JsonObject>(galleries);
			String key = rest.startsWith("/top/votes") ? "votes" : "ratio";
			top.sort(Comparator.comparingDouble((JsonObject g) -> g.get(key).getAsDouble()).reversed());
			json(exchange, 200, array(rest.equals("/top/ratio/10") ? top.subList(0, Math.min(10, top.size())) : top));
		} else if (what.equals("gallery") && parts.length == 3) {
			JsonObject gallery = find("_id", parts[2]);
			json(exchange, gallery == null ? 404 : 200, gallery == null ? message("no such gallery") : gallery);
		} else if (what.equals("random")) {
			List<JsonObject> others = new ArrayList<JsonObject>(galleries);
			if (parts.length == 3) {
				others.remove(find("date", parts[2]));
			}
			json(exchange, 200, others.get(random.nextInt(others.size())));
		} else if (what.equals("vote") && "POST".equals(exchange.getRequestMethod())) {
			vote(exchange);
		} else {
			error(exchange, 404, "not found: " + rest);
		}
	}

	void vote(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] pair = field.split("=", 2);
			form.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
		}
		JsonObject gallery = find("_id", String.valueOf(form.get("galleryid")));
		String vote = String.valueOf(form.get("vote"));
		if (gallery == null) {
			error(exchange, 404, "no such gallery");
		} else if (!vote.matches("[1-5]")) {
			error(exchange, 400, "vote must be 1 to 5");
		} else {
			JsonObject stats = gallery.getAsJsonObject("vote_stats");
			stats.addProperty(vote, stats.has(vote) ? stats.get(vote).getAsInt() + 1 : 1);
			count(gallery);
			json(exchange, 200, gallery);
		}
	}

	/** the older board: "url" is a string holding a JSON array of single-quoted names */
	void board(HttpExchange exchange, String rest) throws IOException {
		String[] parts = rest.split("/");
		List<JsonObject> found = new ArrayList<JsonObject>();
		// the last segment is the page, or for random the count (all on page 0)
		int page = Integer.parseInt(parts[parts.length - 1]);
		if (parts[0].equals("random") && parts.length == 3) {
			for (int count = page; count > 0; count--) {
				found.add(galleries.get(random.nextInt(galleries.size())));
			}
			page = 0;
		} else if (parts[0].equals("search") && parts.length == 4) {
			String search = URLDecoder.decode(parts[1], "UTF-8").toLowerCase();
			for (JsonObject gallery : galleries) {
				if (gallery.get("title").getAsString().toLowerCase().contains(search)) {
					found.add(gallery);
				}
			}
		} else if (parts[0].equals("page") && parts.length == 2) {
			found.addAll(galleries);
		} else {
			error(exchange, 404, "not found: " + rest);
			return;
		}
		JsonArray result = new JsonArray();
		for (JsonObject gallery : found.subList(Math.min(page * PAGE, found.size()), Math.min(page * PAGE + PAGE, found.size()))) {
			JsonObject item = new JsonObject();
			item.add("_id", gallery.get("_id"));
			item.add("title", gallery.get("title"));
			item.addProperty("url", "['" + gallery.get("file").getAsString() + "','thumb_" + gallery.get("file").getAsString() + "']");
			result.add(item);
		}
		json(exchange, 200, result);
	}

	/** a WordPress JSON feed: each post's content is the image URL with its size, in HTML */
	void feed(HttpExchange exchange, int page) throws IOException {
		JsonArray posts = new JsonArray();
		for (JsonObject gallery : galleries.subList(Math.min((page - 1) * PAGE, galleries.size()), Math.min(page * PAGE, galleries.size()))) {
			JsonObject post = new JsonObject();
			post.addProperty("title", "<b>" + gallery.get("title").getAsString().replace("&", "&amp;") + "</b>");
			post.addProperty("content", "<p>http://wallpaper-host.example/60&#215;100/" + gallery.get("file").getAsString() + "</p>");
			posts.add(post);
		}
		JsonObject result = new JsonObject();
		result.add("posts", posts);
		json(exchange, 200, result);
	}

	JsonObject find(String field, String value) {
		for (JsonObject gallery : galleries) {
			if (gallery.get(field).getAsString().equals(value)) {
				return gallery;
			}
		}
		return null;
	}

	static JsonArray array(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		list.forEach(array::add);
		return array;
	}

	static JsonObject message(String msg) {
		JsonObject object = new JsonObject();
		object.addProperty("msg", msg);
		return object;
	}

	void error(HttpExchange exchange, int status, String msg) throws IOException {
		json(exchange, status, message(msg));
	}

	void json(HttpExchange exchange, int status, JsonElement body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		reply(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
