package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the two servers that can't be had here: the media cloud (POST
 * &lt;net_domain&gt;/tvserver/api/v1/*.action, with the file downloads its APK versions point at)
 * and the weather service (GET http://open.weather.com.cn/data/, reached through the JVM's HTTP
 * proxy setting). JDK only; every answer is computed from the request and the records of
 * stubs/media-cloud-data.txt. Run alone: java stubs/MediaCloudServer.java PORT
 */
public class MediaCloudServer {
	private static final String API = "/tvserver/api/v1/";
	private static final int CHUNK = 16 * 1024;
	private final HttpServer server;
	private final List<String[]> records = new ArrayList<>();
	private final Map<String, String> deviceAreas = new HashMap<>();
	private final Map<String, Integer> counts = new HashMap<>();

	public static void main(String[] args) throws IOException {
		System.out.println("MediaCloudServer listening on 127.0.0.1:" + start(Integer.parseInt(args[0])).getPort());
	}

	/** Starts on the port, or on a free one for 0. */
	public static MediaCloudServer start(int port) throws IOException {
		return new MediaCloudServer(port);
	}

	private MediaCloudServer(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs", "media-cloud-data.txt"), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				records.add(line.split("\\|", -1));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/files/")) {
				sendFile(ex, path.substring("/files/".length()));
			} else if (path.startsWith("/data")) {
				send(ex, 200, weather(form(ex.getRequestURI().getRawQuery())));
			} else if (path.startsWith(API) && path.endsWith(".action") && "POST".equals(ex.getRequestMethod())) {
				Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String sign = md5(form.get("packageName") + form.get("deviceId1") + form.get("deviceId2") + find("secret")[1]);
				String call = path.substring(API.length(), path.length() - ".action".length());
				if (!sign.equals(form.get("sign"))) {
					send(ex, 200, answer(10001, "sign check failed", null));
				} else {
					Object data = media(call, form, "http://" + ex.getRequestHeaders().getFirst("Host"));
					send(ex, data == null ? 404 : 200, data == null ? answer(404, "unknown call " + call, null) : answer(0, "ok", data));
				}
			} else {
				send(ex, 404, answer(404, "not found " + path, null));
			}
		} catch (RuntimeException e) {
			send(ex, 500, answer(500, String.valueOf(e), null));
		}
	}

	/** The data of a media call, or null for a call it doesn't know. */
	private Object media(String call, Map<String, String> form, String base) {
		String region = regionName(form.get("region"));
		switch (call) {
		case "getEquipArea":
			synchronized (deviceAreas) {
				return area(deviceAreas.getOrDefault(form.get("deviceId1"), find("area")[1]));
			}
		case "getEquipAreaList":
			List<Object> areas = new ArrayList<>();
			for (String[] r : records("area")) {
				areas.add(area(r[1]));
			}
			return areas;
		case "updateEquipArea":
			String[] chosen = null;
			for (String[] r : records("area")) {
				chosen = r[2].equals(region) ? r : chosen;
			}
			if (chosen == null) {
				return map("error", "unknown region " + region);
			}
			synchronized (deviceAreas) {
				deviceAreas.put(form.get("deviceId1"), chosen[1]);
			}
			return area(chosen[1]);
		case "getContent":
		case "getAreaRadioList":
			List<Object> items = new ArrayList<>();
			for (String[] r : records("item")) {
				boolean radio = r[1].equals("radio");
				if (r[3].equals(region) && (call.equals("getContent") ? !radio && r[2].equals(form.get("columnId")) : radio)) {
					items.add(item(r));
				}
			}
			return page(items, form);
		case "searchVideos":
		case "getInformationListbyname":
			List<Object> found = new ArrayList<>();
			String kind = call.equals("searchVideos") ? "video" : "article";
			for (String[] r : records("item")) {
				if (r[1].equals(kind) && r[5].contains(orEmpty(form.get("name")))
						&& (orEmpty(form.get("videoTags")).isEmpty() || List.of(r[6].split(",")).contains(form.get("videoTags")))
						&& r[7].startsWith(orEmpty(form.get("createDate")))
						&& (orEmpty(form.get("speaker")).isEmpty() || r[8].equals(form.get("speaker")))) {
					found.add(item(r));
				}
			}
			return page(found, form);
		case "countOnDemand":
			return count(call, "videoId", form);
		case "countLive":
		case "countChannel":
			return count(call, "channelId", form);
		case "countArticle":
			return count(call, "articleId", form);
		case "getAPKVersion":
			String[] newest = null;
			for (String[] r : records("apk")) {
				boolean column = orEmpty(form.get("columnId")).isEmpty() || r[1].equals(form.get("columnId"));
				if (column && (newest == null || Integer.parseInt(r[3]) > Integer.parseInt(newest[3]))) {
					newest = r;
				}
			}
			return newest == null ? map() : map("columnId", newest[1], "versionName", newest[2], "versionCode", Integer.parseInt(newest[3]),
					"size", Long.parseLong(newest[5]), "url", base + "/files/" + newest[4]);
		default:
			List<Object> rows = new ArrayList<>();
			boolean known = false;
			for (String[] r : records("row")) {
				known |= r[1].equals(call);
				if (r[1].equals(call) && r[2].equals(region)) {
					rows.add(r[5].isEmpty() ? map("id", r[3], "name", r[4])
							: map("id", r[3], "name", r[4], "columnId", r[5], "conturl", base + API + "getContent.action"));
				}
			}
			return known ? rows : null;
		}
	}

	/** The weather service: the key must be the HMAC-SHA1 of the signed URL with the full appid. */
	private Object weather(Map<String, String> q) {
		String[] key = find("weatherkey");
		String signed = "http://open.weather.com.cn/data/?areaid=" + q.get("areaid") + "&type=" + q.get("type") + "&date=" + q.get("date")
				+ "&appid=" + key[2];
		if (!hmacSha1(signed, key[1]).equals(q.get("key"))) {
			return map("error", "key check failed");
		}
		List<Object> days = new ArrayList<>();
		for (String[] r : records("weather")) {
			if (r[1].equals(q.get("areaid"))) {
				days.add(map("fa", r[2], "fb", r[3], "fc", r[4], "fd", r[5], "fe", r[6], "ff", r[7], "fg", r[8], "fh", r[9], "fi", r[10] + "|" + r[11]));
			}
		}
		if (days.isEmpty()) {
			return map("error", "unknown area " + q.get("areaid"));
		}
		return map("c", map("c1", q.get("areaid"), "c3", area(q.get("areaid")).get("equipAreaInfo")), "f", map("f1", days, "f0", q.get("date")));
	}

	/** Streams the file's bytes (byte i is i % 251) in chunks with short pauses; honours "Range: bytes=N-". */
	private void sendFile(HttpExchange ex, String name) throws IOException {
		String[] apk = null;
		for (String[] r : records("apk")) {
			apk = r[4].equals(name) ? r : apk;
		}
		if (apk == null) {
			send(ex, 404, answer(404, "no file " + name, null));
			return;
		}
		long size = Long.parseLong(apk[5]);
		String range = ex.getRequestHeaders().getFirst("Range");
		long from = range != null && range.startsWith("bytes=") ? Long.parseLong(range.substring(6, range.indexOf('-'))) : 0;
		if (from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(from > 0 ? 206 : 200, size - from);
		try (OutputStream out = ex.getResponseBody()) {
			byte[] chunk = new byte[CHUNK];
			for (long pos = from; pos < size; ) {
				int n = (int) Math.min(CHUNK, size - pos);
				for (int i = 0; i < n; i++) {
					chunk[i] = (byte) ((pos + i) % 251);
				}
				out.write(chunk, 0, n);
				out.flush();
				pos += n;
				Thread.sleep(20);
			}
		} catch (IOException | InterruptedException e) {
			// the client went away (a paused or removed download)
		}
	}

	private Map<String, Object> count(String call, String idField, Map<String, String> form) {
		synchronized (counts) {
			int n = counts.merge(call + ":" + form.get(idField), 1, Integer::sum);
			return map(idField, form.get(idField), "count", n);
		}
	}

	private Map<String, Object> page(List<Object> items, Map<String, String> form) {
		int from = Math.max(1, number(form.get("from"), 1));
		int to = Math.min(items.size(), number(form.get("to"), items.size()));
		return map("total", items.size(), "list", from <= to ? items.subList(from - 1, to) : List.of());
	}

	private Map<String, Object> area(String areaId) {
		for (String[] r : records("area")) {
			if (r[1].equals(areaId)) {
				return map("areaId", r[1], "equipAreaInfo", r[2]);
			}
		}
		return map("areaId", areaId, "equipAreaInfo", "");
	}

	private static Map<String, Object> item(String[] r) {
		return map("id", r[4], "name", r[5], "columnId", r[2], "tags", r[6], "createDate", r[7]);
	}

	/** A region sent as an area id is that area's name. */
	private String regionName(String region) {
		String name = (String) area(region).get("equipAreaInfo");
		return name.isEmpty() ? orEmpty(region) : name;
	}

	private List<String[]> records(String kind) {
		List<String[]> out = new ArrayList<>();
		for (String[] r : records) {
			if (r[0].equals(kind)) {
				out.add(r);
			}
		}
		return out;
	}

	private String[] find(String kind) {
		return records(kind).get(0);
	}

	private static Map<String, Object> answer(int code, String msg, Object data) {
		Map<String, Object> m = map("code", code, "msg", msg);
		if (data != null) {
			m.put("data", data);
		}
		return m;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static void send(HttpExchange ex, int status, Object body) throws IOException {
		byte[] bytes = json(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String json(Object o) {
		if (o instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.append('}').toString();
		}
		if (o instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object v : (List<?>) o) {
				sb.append(sb.length() > 1 ? "," : "").append(json(v));
			}
			return sb.append(']').toString();
		}
		if (o instanceof Number || o == null) {
			return String.valueOf(o);
		}
		return "\"" + o.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** Parses "k=v&k2=v2" (a form body or a query), URL-decoding both sides. */
	private static Map<String, String> form(String text) {
		Map<String, String> m = new HashMap<>();
		for (String pair : orEmpty(text).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static int number(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hmacSha1(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
