/*
 * Stand-in for the app's server, which can't be had here: a small working replacement that answers
 * the app's actions (welcome, home, publish, show and the lists) and serves placeholder images, on
 * loopback, its entries kept in memory and seeded from data.tsv beside it.
 * Run from the project's root: java stubs/StandIn.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandIn {
	static final int PAGE = 10;
	static final Path DIR = Paths.get("stubs");
	public static HttpServer server;
	static String base;
	static Map<String, String> categories;
	static Map<String, List<String[]>> lists; // "action:id" -> entries {id, title, intro, thumb, linkurl}
	static Map<String, String[]> entries;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		base = "http://127.0.0.1:" + port + "/img/";
		categories = new LinkedHashMap<>();
		lists = new HashMap<>();
		entries = new HashMap<>();
		for (String line : Files.readAllLines(DIR.resolve("data.tsv"), UTF_8)) {
			String[] f = line.split("\t", -1);
			if (f[0].equals("cate"))
				categories.put(f[1], f[2]);
			else
				add(f[0], false, f[1], f[2], f[3].isEmpty() ? "" : base + f[3], f[4]);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] out;
			if (path.startsWith("/img/")) {
				out = Files.readAllBytes(DIR.resolve(Paths.get(path).getFileName()));
			} else {
				Map<String, String> form = new HashMap<>();
				for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
					int i = pair.indexOf('=');
					if (i > 0)
						form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), UTF_8));
				}
				out = answer(form).getBytes(UTF_8);
			}
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		System.out.println("stand-in server on 127.0.0.1:" + port);
	}

	static void add(String list, boolean first, String title, String intro, String thumb, String linkurl) {
		String[] entry = { entries.size() + 1 + "", title, intro, thumb, linkurl };
		entries.put(entry[0], entry);
		lists.computeIfAbsent(list, k -> new ArrayList<>()).add(first ? 0 : lists.get(list).size(), entry);
	}

	static String answer(Map<String, String> form) {
		String action = form.getOrDefault("action", "");
		switch (action) {
		case "welcome":
			return "{\"code\":\"1\",\"list\":{\"ui\":{\"listpic\":{\"listsign\":" + json(base + "sign.png")
					+ ",\"listbg\":" + json(base + "bg.png") + "}}}}";
		case "home":
			List<String> rows = new ArrayList<>();
			categories.forEach((cid, name) -> rows.add("{\"cid\":" + cid + ",\"cname\":" + json(name) + "}"));
			return "{\"code\":\"1\",\"list\":{\"publish_sell\":[" + String.join(",", rows) + "]}}";
		case "publish":
			String title = form.getOrDefault("title", ""), catid = form.get("catid");
			if (title.isEmpty() || !categories.containsKey(catid))
				return failure("请填写标题并选择分类");
			add("supply:" + catid, true, title, form.getOrDefault("content", ""), "", "");
			return "{\"code\":\"1\",\"msg\":\"发布成功\"}";
		case "show":
			String[] entry = entries.get(form.get("id"));
			if (entry == null)
				return failure("信息不存在");
			return "{\"code\":\"1\",\"list\":{\"title\":" + json(entry[1]) + ",\"content\":" + json(entry[2]) + "}}";
		default:
			List<String[]> list = lists.getOrDefault(action + ":" + form.get("id"), new ArrayList<>());
			int from = (Integer.parseInt(form.get("page")) - 1) * PAGE;
			if (from < 0 || from >= list.size())
				return failure("没有更多了");
			List<String> items = new ArrayList<>();
			for (String[] e : list.subList(from, Math.min(from + PAGE, list.size())))
				items.add("{\"id\":" + json(e[0]) + ",\"title\":" + json(e[1]) + ",\"intro\":" + json(e[2])
						+ ",\"thumb\":" + json(e[3]) + ",\"linkurl\":" + json(e[4]) + "}");
			return "{\"code\":\"1\",\"list\":[" + String.join(",", items) + "]}";
		}
	}

	static String failure(String msg) {
		return "{\"code\":\"0\",\"msg\":" + json(msg) + "}";
	}

	/** A JSON string, or null for an empty value, which the app reads as absent. */
	static String json(String s) {
		if (s == null || s.isEmpty())
			return "null";
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}
}
