/*
 * Server stand-in: the five news feeds (/news/<feed>.html), the news detail pages
 * (/news/detail/<id>.html) and the share page of an item (/ZZBWX/tdmob/demos/newsInfo.jsp?url=<contentUrl>),
 * built from data/news/news.txt in the form the app parses: JSON inside <body>, list items each
 * followed by a comma; pictures are /image/ addresses.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class NewsFeeds {
	static final String HTML = "text/html; charset=utf-8";

	static void register() throws IOException {
		StandInServer.register("/news/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath().substring("/news/".length());
				String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.html$", "");
				String[] row = path.startsWith("detail/") ? item(name) : null;
				if (!path.contains("/") && feed(VideoFeeds.base(ex), name) != null)
					StandInServer.send(ex, 200, HTML, VideoFeeds.body(feed(VideoFeeds.base(ex), name)));
				else if (row != null)
					StandInServer.send(ex, 200, HTML, VideoFeeds.body(detail(VideoFeeds.base(ex), row)));
				else
					StandInServer.send(ex, 404, "text/plain", "not found");
			}
		});
		StandInServer.register("/ZZBWX/tdmob/demos/newsInfo.jsp", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String url = StandInServer.query(ex).get("url");
				String[] row = url == null ? null : item(url.substring(url.lastIndexOf('/') + 1).replaceFirst("\\.html$", ""));
				if (row == null)
					StandInServer.send(ex, 404, "text/plain", "not found");
				else
					StandInServer.send(ex, 200, HTML, "<html><head><title>" + row[3] + "</title></head><body><h1>" + row[3]
							+ "</h1><p>" + row[2] + "</p><p>" + row[5] + "</p></body></html>");
			}
		});
	}

	/** The row of a news item, null if there is none. */
	static String[] item(String id) throws IOException {
		for (String[] row : VideoFeeds.rows("news/news.txt"))
			if (row[1].equals(id))
				return row;
		return null;
	}

	/** A feed's items in data order, each followed by a comma; null for an unknown feed. */
	static String feed(String base, String feed) throws IOException {
		StringBuilder json = new StringBuilder("{\"newsList\":[");
		boolean any = false;
		for (String[] row : VideoFeeds.rows("news/news.txt")) {
			if (!row[0].equals(feed))
				continue;
			any = true;
			json.append("{\"title\":").append(VideoFeeds.str(row[3]))
					.append(",\"abstract\":").append(VideoFeeds.str(row[4]))
					.append(",\"imgUrl1\":").append(VideoFeeds.str(VideoFeeds.img(base, "news_" + row[1])))
					.append(",\"imgUrl3\":").append(VideoFeeds.str(VideoFeeds.img(base, "news_" + row[1] + "_s")))
					.append(",\"contentUrl\":").append(VideoFeeds.str(base + "/news/detail/" + row[1] + ".html"))
					.append("},");
		}
		return any ? json.append("]}").toString() : null;
	}

	static String detail(String base, String[] row) {
		return "{\"title\":" + VideoFeeds.str(row[3]) + ",\"createDate\":" + VideoFeeds.str(row[2])
				+ ",\"imgUrl1\":" + VideoFeeds.str(VideoFeeds.img(base, "news_" + row[1]))
				+ ",\"content\":" + VideoFeeds.str(row[5]) + "}";
	}
}
