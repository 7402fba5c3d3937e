// Stand-in for the app's story server: the PHP pages under /android/ that the app calls. It answers
// by path whatever the host, so a run or a test reaches it by pointing http.proxyHost/http.proxyPort
// at it. Its data are the tab-separated text files in the folder given to start(), read on every
// request; likes, ratings and reports are appended to them, so later answers show them.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StoryServer {
	// writers.txt:  id, name, datejoined, haspic, about
	// stories.txt:  id, writerid, title, dateadded, hasimage, randcode, content
	// updates.txt:  id, type (s, w, e or a), linkid, date, the announcement's text for a
	// likes.txt:    storyid, rate      ratings.txt: writerid, rate      reports.txt: w or s, id
	private final File dir;
	private final HttpServer server;

	private StoryServer(File dir) throws IOException {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StoryServer start(File dir) throws IOException {
		return new StoryServer(dir);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/android/", "");
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			String[] p = kv.split("=", 2);
			q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
		}
		byte[] body;
		if (path.startsWith("writerspics/")) {
			File pic = new File(dir, path);
			body = pic.isFile() ? Files.readAllBytes(pic.toPath()) : null;
		} else {
			String text = answer(path, q);
			body = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
		ex.close();
	}

	/** The page's answer, or null for an unknown page or id (sent as 404). */
	private String answer(String page, Map<String, String> q) throws IOException {
		switch (page) {
		case "getallwriters.php": {
			List<String> list = new ArrayList<>();
			for (String[] w : rows("writers.txt"))
				list.add(obj("id", w[0], "name", w[1], "datejoined", w[2], "haspic", w[3]));
			int lastid = 0;
			for (String[] u : rows("updates.txt"))
				lastid = Math.max(lastid, Integer.parseInt(u[0]));
			return "{\"writers\":[" + String.join(",", list) + "],\"lastid\":" + lastid + "}";
		}
		case "getuserupdates.php": {
			int startid = Integer.parseInt(q.get("startid"));
			List<String[]> updates = rows("updates.txt");
			updates.sort((a, b) -> Integer.parseInt(a[0]) - Integer.parseInt(b[0]));
			List<String> list = new ArrayList<>();
			list.add(obj("startid", String.valueOf(startid)));
			for (String[] u : updates) {
				if (Integer.parseInt(u[0]) <= startid)
					continue;
				if (u[1].equals("s")) {
					String[] s = find("stories.txt", u[2]);
					list.add(obj("id", u[0], "type", "s", "linkid", u[2], "writername", find("writers.txt", s[1])[1],
							"storytitle", s[2], "date", u[3], "writerid", s[1]));
				} else if (u[1].equals("a")) {
					list.add(obj("id", u[0], "type", "a", "linkid", u[2], "writername", "", "storytitle", u[4], "date", u[3]));
				} else {
					String[] w = find("writers.txt", u[2]);
					list.add(obj("id", u[0], "type", u[1], "linkid", u[2], "writername", w[1], "storytitle", "",
							"date", u[3], "newpic", w[3]));
				}
			}
			return "[" + String.join(",", list) + "]";
		}
		case "writerdisplay.php": {
			String[] w = find("writers.txt", q.get("writerid"));
			List<String> list = new ArrayList<>();
			for (String[] s : rows("stories.txt"))
				if (w != null && s[1].equals(w[0]))
					list.add(obj("id", s[0], "title", s[2], "writername", w[1], "likes", likes(s[0]), "dateadded", s[3]));
			if (list.isEmpty())
				return "none";
			int count = 0, sum = 0;
			for (String[] r : rows("ratings.txt"))
				if (r[0].equals(w[0])) {
					count++;
					sum += Integer.parseInt(r[1]);
				}
			String rate = String.format(Locale.ROOT, "%.1f", count == 0 ? 0.0 : (double) sum / count);
			return "{\"info\":[" + obj("name", w[1], "about", w[4], "rate", rate, "totalraters", String.valueOf(count),
					"haspic", w[3]) + "],\"stories\":[" + String.join(",", list) + "]}";
		}
		case "searchstories.php": {
			List<String> list = new ArrayList<>();
			for (String[] s : rows("stories.txt"))
				if (s[2].contains(q.get("query")))
					list.add(obj("id", s[0], "title", s[2], "writername", find("writers.txt", s[1])[1], "likes", likes(s[0]),
							"haspic", s[4], "dateadded", s[3]));
			return list.isEmpty() ? "none" : "[" + String.join(",", list) + "]";
		}
		case "storydisplay.php": {
			String[] s = find("stories.txt", q.get("storyid"));
			if (s == null)
				return "none";
			return obj("id", s[0], "writerid", s[1], "writername", find("writers.txt", s[1])[1], "title", s[2],
					"content", s[6], "hasimage", s[4], "dateadded", s[3], "randcode", s[5], "likes", likes(s[0]));
		}
		case "likestory.php":
			return record("stories.txt", q.get("storyid"), "likes.txt", q.get("storyid") + "\t" + q.get("rate"));
		case "ratewriter.php":
			return record("writers.txt", q.get("writerid"), "ratings.txt", q.get("writerid") + "\t" + q.get("rate"));
		case "reportwriter.php":
			return record("writers.txt", q.get("writerid"), "reports.txt", "w\t" + q.get("writerid"));
		case "reportstory.php":
			return record("stories.txt", q.get("storyid"), "reports.txt", "s\t" + q.get("storyid"));
		default:
			return null;
		}
	}

	/** Appends the line to the log file when id is in the table. */
	private String record(String table, String id, String log, String line) throws IOException {
		if (find(table, id) == null)
			return null;
		Files.write(new File(dir, log).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return "done";
	}

	private String likes(String storyid) throws IOException {
		int sum = 0;
		for (String[] l : rows("likes.txt"))
			if (l[0].equals(storyid))
				sum += Integer.parseInt(l[1]);
		return String.valueOf(sum);
	}

	private String[] find(String table, String id) throws IOException {
		for (String[] r : rows(table))
			if (r[0].equals(id))
				return r;
		return null;
	}

	private List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		File f = new File(dir, name);
		if (f.isFile())
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
				if (!line.isBlank())
					rows.add(line.split("\t", -1));
		return rows;
	}

	/** A JSON object of string fields from alternating names and values. */
	private static String obj(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0)
				sb.append(',');
			sb.append('"').append(kv[i]).append("\":\"");
			for (char c : kv[i + 1].toCharArray()) {
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
			sb.append('"');
		}
		return sb.append('}').toString();
	}
}
