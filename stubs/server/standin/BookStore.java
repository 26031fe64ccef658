/*
 * The book store server (com.bellelio.android.xf, Constants.BASE_URL = /book/): catalogue,
 * banners, search, details, comments, reading articles, forum page, accounts, purchases, book
 * downloads, enterprise address book / files / ranking and messages, all from data/books/.
 * Lists answer as <items><item><NAME>text</NAME><LIST><item>..</item></LIST></item></items>
 * (read by the app's ModelXMLHandler); posted forms answer <result><status>n</status></result>,
 * log-in and registration <user>..</user>.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BookStore implements HttpHandler {
	static final String BASE = StandInServer.BASE;

	private List<String[]> categories, books, news, comments, users, purchases, contacts, files, reads, messages;
	private List<String> banner;
	private String body;
	private int nextUser = 100;

	public static void register() throws IOException {
		StandInServer.register("/book/", new BookStore());
	}

	BookStore() throws IOException {
		categories = table("categories.tsv");
		books = table("books.tsv");
		news = table("news.tsv");
		comments = table("comments.tsv");
		users = table("users.tsv");
		purchases = table("purchases.tsv");
		contacts = table("contacts.tsv");
		files = table("files.tsv");
		reads = table("reads.tsv");
		messages = table("messages.tsv");
		banner = new ArrayList<String>();
		for (String[] row : table("banner.tsv"))
			banner.add(row[0]);
		body = StandInServer.readData("books/body.txt");
	}

	/** Rows of a tab-separated data file, without its # comment lines. */
	private static List<String[]> table(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : StandInServer.readData("books/" + name).split("\n"))
			if (!line.startsWith("#") && line.trim().length() > 0)
				rows.add(line.split("\t", -1));
		return rows;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/book/".length());
		Map<String, String> p = StandInServer.query(ex);
		if ("POST".equals(ex.getRequestMethod()))
			p.putAll(StandInServer.params(new String(StandInServer.body(ex), StandardCharsets.UTF_8), "UTF-8"));
		try {
			synchronized (this) {
				answer(ex, path, p);
			}
		} catch (RuntimeException e) {
			StandInServer.send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private void answer(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		switch (path) {
		case "banner":
			List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
			for (String id : banner)
				banners.add(map("TYPE", "2", "IMGURL", BASE + "/image/banner_" + id + ".png", "BOOKID", id));
			xml(ex, items(banners));
			return;
		case "categories":
			List<Map<String, Object>> cats = new ArrayList<Map<String, Object>>();
			for (String[] c : categories) {
				if (!c[1].isEmpty() && !c[1].equals(p.get("shelfId")))
					continue;
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (String[] b : booksOf(c[0]))
					if (list.size() < 6)
						list.add(map("BOOKID", b[0], "BOOKNAME", b[2], "BOOKAUTHORS", b[3], "COVERURL", cover(b[0])));
				if (!list.isEmpty())
					cats.add(map("COLID", c[0], "COLNAME", c[2], "bookList", list));
			}
			xml(ex, items(cats));
			return;
		case "column":
			xml(ex, page(booksOf(p.get("columnId")), p));
			return;
		case "search":
			String key = p.getOrDefault("key", "").toLowerCase(Locale.ROOT);
			List<String[]> found = new ArrayList<String[]>();
			for (String[] b : books)
				if (onShelf(b, p.get("bookShelfId")) && (b[2].toLowerCase(Locale.ROOT).contains(key) || b[3].toLowerCase(Locale.ROOT).contains(key)))
					found.add(b);
			xml(ex, page(found, p));
			return;
		case "detail":
			String[] book = book(p.get("bookId"));
			List<Map<String, Object>> detail = new ArrayList<Map<String, Object>>();
			if (book != null)
				detail.add(detail(book));
			xml(ex, items(detail));
			return;
		case "previews":
			List<Map<String, Object>> previews = new ArrayList<Map<String, Object>>();
			String[] shown = book(p.get("bookId"));
			if (shown != null && !shown[11].isEmpty())
				for (String image : shown[11].split(","))
					previews.add(map("URL", BASE + "/image/" + image + ".png"));
			xml(ex, items(previews));
			return;
		case "comments":
			xml(ex, comments(p));
			return;
		case "comment/add":
			status(ex, addComment(p));
			return;
		case "news":
			xml(ex, news());
			return;
		case "article":
			for (String[] n : news)
				if (n[2].equals(p.get("id"))) {
					html(ex, 200, "<h1>" + n[3] + "</h1><p>" + n[4] + "</p>");
					return;
				}
			html(ex, 404, "<p>文章不存在</p>");
			return;
		case "bbs":
			String[] bbsUser = user(p.get("username"));
			if (bbsUser == null || !bbsUser[2].equals(p.get("password")))
				html(ex, 403, "<p>论坛登录失败</p>");
			else
				html(ex, 200, "<h1>读书论坛</h1><p>欢迎，" + bbsUser[3] + "</p><p>搜索“" + p.get("keyword") + "”：" + bbsTopics(p.get("keyword")) + "</p>");
			return;
		case "register":
			xml(ex, register(p));
			return;
		case "login":
			String[] u = user(p.get("userName"));
			xml(ex, u == null ? "<user><status>2</status></user>" : !u[2].equals(p.get("userPassword")) ? "<user><status>3</status></user>" : userXml(u));
			return;
		case "findpass":
			status(ex, user(p.get("email")) != null ? 1 : 2);
			return;
		case "user/nick":
			String[] nickUser = userById(p.get("userId"));
			if (nickUser != null && p.getOrDefault("nickName", "").length() > 0)
				nickUser[3] = p.get("nickName");
			status(ex, nickUser == null ? 2 : 1);
			return;
		case "user/password":
			String[] pwUser = userById(p.get("userId"));
			int st = pwUser == null ? 2 : !pwUser[2].equals(p.get("oldPassword")) ? 3 : 1;
			if (st == 1)
				pwUser[2] = p.get("password");
			status(ex, st);
			return;
		case "purchased":
			List<Map<String, Object>> bought = new ArrayList<Map<String, Object>>();
			for (String[] row : purchases)
				if (row[0].equals(p.get("userId")) && book(row[1]) != null) {
					Map<String, Object> m = detail(book(row[1]));
					m.put("PURCHASEDATE", row[2]);
					bought.add(m);
				}
			xml(ex, items(bought));
			return;
		case "download":
			download(ex, p);
			return;
		case "outlook":
			List<Map<String, Object>> people = new ArrayList<Map<String, Object>>();
			for (String[] c : contacts)
				if (c[0].equals(p.get("officeId")) && c[1].contains(p.getOrDefault("key", "")))
					people.add(map("USERNAME", c[1], "USERSEX", c[2], "PHONE", c[3], "email", c[4], "NICKNAME", c[5], "DEPARTNAME", c[6], "POSITION", c[7]));
			xml(ex, items(people));
			return;
		case "files":
			List<Map<String, Object>> docs = new ArrayList<Map<String, Object>>();
			for (String[] f : files)
				if (f[0].equals(p.get("officeId")))
					docs.add(map("NAME", f[1], "FILEPATH", BASE + f[2]));
			xml(ex, items(docs));
			return;
		case "rank":
			xml(ex, rank(p.get("officeId")));
			return;
		case "readtime":
			xml(ex, readTime(p.get("officeId")));
			return;
		case "readers":
			List<Map<String, Object>> readers = new ArrayList<Map<String, Object>>();
			for (String[] r : reads)
				if (r[0].equals(p.get("officeId")) && r[1].equals(p.get("bookId")))
					readers.add(map("USERNAME", r[2]));
			xml(ex, items(readers));
			return;
		case "message/office":
		case "message/system":
			String kind = path.substring("message/".length());
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String[] m : messages)
				if (m[0].equals(kind) && (kind.equals("system") || m[1].equals(p.get("shelfId"))))
					list.add(map("TITLE", m[2], "CONTENT", m[3]));
			List<Map<String, Object>> one = new ArrayList<Map<String, Object>>();
			if (!list.isEmpty())
				one.add(map("LIST", list));
			xml(ex, items(one));
			return;
		default:
			StandInServer.send(ex, 404, "text/plain", "no such book store call: " + path);
		}
	}

	// ---- catalogue

	private List<String[]> booksOf(String category) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] b : books)
			if (b[1].equals(category))
				list.add(b);
		return list;
	}

	private String[] book(String id) {
		for (String[] b : books)
			if (b[0].equals(id))
				return b;
		return null;
	}

	/** A book is on a shelf when its category is public or belongs to that shelf. */
	private boolean onShelf(String[] book, String shelfId) {
		for (String[] c : categories)
			if (c[0].equals(book[1]))
				return c[1].isEmpty() || c[1].equals(shelfId);
		return false;
	}

	private static String cover(String bookId) {
		return BASE + coverPath(bookId);
	}

	private static String coverPath(String bookId) {
		return "/image/cover_" + bookId + ".png";
	}

	/** One page (start, pageSize) of books as the list screens read it; no books element past the end. */
	private String page(List<String[]> list, Map<String, String> p) {
		int start = number(p.get("start"), 0), size = number(p.get("pageSize"), 10);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = start; i < list.size() && i < start + size; i++) {
			String[] b = list.get(i);
			rows.add(map("BOOKID", b[0], "BOOKNAME", b[2], "BOOKAUTHORS", b[3], "COVERURL", coverPath(b[0])));
		}
		List<Map<String, Object>> one = new ArrayList<Map<String, Object>>();
		one.add(rows.isEmpty() ? map() : map("books", rows));
		return items(one);
	}

	private Map<String, Object> detail(String[] b) {
		int sum = 0, total = 0;
		for (String[] c : comments)
			if (c[0].equals(b[0])) {
				sum++;
				total += Integer.parseInt(c[3]);
			}
		return map("BOOKID", b[0], "VERSION", b[9], "BOOKNAME", b[2], "BOOKAUTHORS", b[3], "PUBLISHER", b[4],
				"BOOKTYPE", b[5], "PRICE", b[6], "PROBATIONRATE", b[7], "SIZE", b[8], "DESCRIPTION", b[10],
				"COVERURL", cover(b[0]), "COMMENTSUM", String.valueOf(sum), "LEVEL", sum == 0 ? "0" : String.format(Locale.US, "%.1f", (float) total / sum));
	}

	// ---- comments

	private String comments(Map<String, String> p) {
		String bookId = p.get("bookId");
		List<String[]> all = new ArrayList<String[]>();
		int total = 0;
		for (String[] c : comments)
			if (c[0].equals(bookId)) {
				all.add(0, c); // latest first
				total += Integer.parseInt(c[3]);
			}
		int start = number(p.get("start"), 0), size = number(p.get("pageSize"), 10);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = start; i < all.size() && i < start + size; i++) {
			String[] c = all.get(i);
			rows.add(map("NICKNAME", c[2], "STARLEVEL", c[3], "DATE", c[4], "CONTENT", c[5]));
		}
		Map<String, Object> summary = map("AVGGRADE", all.isEmpty() ? "0" : String.format(Locale.US, "%.1f", (float) total / all.size()),
				"COMMENTSUM", String.valueOf(all.size()));
		if (!rows.isEmpty())
			summary.put("comments", rows);
		List<Map<String, Object>> one = new ArrayList<Map<String, Object>>();
		one.add(summary);
		return items(one);
	}

	/** Stores a comment: 2 when stored, 1 when the book, the text or the grade is not right. */
	private int addComment(Map<String, String> p) {
		String text = p.getOrDefault("comments", "").trim();
		int stars = number(p.get("starLevel"), -1);
		if (book(p.get("bookId")) == null || text.isEmpty() || stars < 0 || stars > 10)
			return 1;
		String[] u = userById(p.get("userId"));
		comments.add(new String[] { p.get("bookId"), u == null ? "" : u[0], u == null ? "" : u[3], String.valueOf(stars),
				new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), text });
		return 2;
	}

	// ---- reading articles and forum

	private String news() {
		Map<String, List<Map<String, Object>>> columns = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (String[] n : news) {
			if (!columns.containsKey(n[0]))
				columns.put(n[0], new ArrayList<Map<String, Object>>());
			columns.get(n[0]).add(map("icon", BASE + "/image/news_" + n[2] + ".png", "name", n[3], "newJspPath", BASE + "/book/article?id=" + n[2]));
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<Map<String, Object>>> column : columns.entrySet())
			list.add(map("itemID", column.getKey(), "news", column.getValue()));
		return items(list);
	}

	private String bbsTopics(String keyword) {
		StringBuilder topics = new StringBuilder();
		for (String[] n : news)
			if (keyword != null && (n[3].contains(keyword) || n[4].contains(keyword)))
				topics.append(n[3]).append("；");
		return topics.length() == 0 ? "没有相关帖子" : topics.toString();
	}

	// ---- accounts and purchases

	private String[] user(String userName) {
		for (String[] u : users)
			if (u[1].equals(userName))
				return u;
		return null;
	}

	private String[] userById(String id) {
		for (String[] u : users)
			if (u[0].equals(id))
				return u;
		return null;
	}

	private String register(Map<String, String> p) {
		String name = p.getOrDefault("userName", "");
		if (name.isEmpty() || p.getOrDefault("password", "").isEmpty())
			return "<user><status>2</status></user>";
		if (user(name) != null)
			return "<user><status>1</status></user>";
		String[] u = { "u" + (nextUser++), name, p.get("password"), p.getOrDefault("nickName", ""), "", "3", "", "" };
		users.add(u);
		return userXml(u);
	}

	private static String userXml(String[] u) {
		return "<user><id>" + esc(u[0]) + "</id><nickName>" + esc(u[3]) + "</nickName><phone>" + esc(u[4]) + "</phone><shelfId>" + esc(u[5])
				+ "</shelfId><officeId>" + esc(u[6]) + "</officeId><userRealname>" + esc(u[7]) + "</userRealname></user>";
	}

	private boolean bought(String userId, String bookId) {
		for (String[] row : purchases)
			if (row[0].equals(userId) && row[1].equals(bookId))
				return true;
		return false;
	}

	/**
	 * The book file, when it is free or bought, or for a trial of a book that has one: the trial
	 * file is the whole book, which the reader shows only up to the trial rate (so buying it
	 * later needs no new download).
	 */
	private void download(HttpExchange ex, Map<String, String> p) throws IOException {
		String[] b = book(p.get("bookId"));
		if (b == null) {
			StandInServer.send(ex, 404, "text/plain", "no such book");
			return;
		}
		boolean trial = "true".equals(p.get("probation")) && number(b[7], 0) > 0;
		boolean free = Float.parseFloat(b[6]) <= 0;
		if (!trial && !free && !bought(p.get("userId"), b[0])) {
			StandInServer.send(ex, 403, "text/plain", "not bought");
			return;
		}
		String text = b[2] + "\n" + b[3] + "\n" + body;
		StandInServer.send(ex, 200, "application/octet-stream", text.getBytes(StandardCharsets.UTF_8));
	}

	// ---- enterprise

	private String rank(String officeId) {
		Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		for (String[] r : reads)
			if (r[0].equals(officeId))
				count.put(r[1], count.getOrDefault(r[1], 0) + 1);
		List<String> ids = new ArrayList<String>(count.keySet());
		ids.sort((a, b) -> count.get(b) - count.get(a));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String id : ids)
			if (book(id) != null)
				rows.add(map("BOOKID", id, "BOOKNAME", book(id)[2], "BOOKAUTHORS", book(id)[3], "COVERURL", coverPath(id)));
		List<Map<String, Object>> one = new ArrayList<Map<String, Object>>();
		if (!rows.isEmpty()) // no item at all for an office without readings: the ranking screen lists every item's books
			one.add(map("books", rows));
		return items(one);
	}

	private String readTime(String officeId) {
		Map<String, Integer> minutes = new LinkedHashMap<String, Integer>();
		for (String[] r : reads)
			if (r[0].equals(officeId))
				minutes.put(r[2], minutes.getOrDefault(r[2], 0) + Integer.parseInt(r[3]));
		List<String> names = new ArrayList<String>(minutes.keySet());
		names.sort((a, b) -> minutes.get(b) - minutes.get(a));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String name : names)
			rows.add(map("USERNAME", name, "PAGETIME", minutes.get(name) + "分钟"));
		return items(rows);
	}

	// ---- replies

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2)
			m.put((String) pairs[i], pairs[i + 1]);
		return m;
	}

	static String items(List<Map<String, Object>> items) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		list(sb, "items", items);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void list(StringBuilder sb, String name, List<Map<String, Object>> items) {
		sb.append('<').append(name).append('>');
		for (Map<String, Object> item : items) {
			sb.append("<item>");
			for (Map.Entry<String, Object> e : item.entrySet()) {
				if (e.getValue() instanceof List && ((List<?>) e.getValue()).isEmpty())
					continue; // an empty list is left out: the app reads an absent list as no rows
				if (e.getValue() instanceof List)
					list(sb, e.getKey(), (List<Map<String, Object>>) e.getValue());
				else
					sb.append('<').append(e.getKey()).append('>').append(esc(String.valueOf(e.getValue()))).append("</").append(e.getKey()).append('>');
			}
			sb.append("</item>");
		}
		sb.append("</").append(name).append('>');
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	private static void xml(HttpExchange ex, String xml) throws IOException {
		StandInServer.send(ex, 200, "text/xml; charset=utf-8", xml.startsWith("<?xml") ? xml : "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml);
	}

	private static void status(HttpExchange ex, int status) throws IOException {
		xml(ex, "<result><status>" + status + "</status></result>");
	}

	private static void html(HttpExchange ex, int code, String content) throws IOException {
		StandInServer.send(ex, code, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"></head><body>" + content + "</body></html>");
	}
}
