/*
 * Server stand-in: the video feeds, albums, video details and files, and the picture list and
 * picture sets, built from data/video/videos.txt and pictures.txt in the form the app parses:
 * JSON inside <body>, list items each followed by a comma; the video files are the bytes of
 * data/video/clip.txt repeated to the size the feed gives, sent with Content-Length at a modest pace
 * (a size written ~N is streamed without a length).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class VideoFeeds {
	static final String HTML = "text/html; charset=utf-8";

	static void register() throws IOException {
		StandInServer.register("/video/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String[] path = ex.getRequestURI().getPath().substring("/video/".length()).split("/");
				String name = path[path.length - 1].replaceFirst("\\.[a-z0-9]+$", "");
				String[] row = video(name);
				if (path.length == 1 && (isFeed(name) || (row != null && "album".equals(row[2]))))
					StandInServer.send(ex, 200, HTML, body(videoList(base(ex), name)));
				else if (path.length == 2 && "detail".equals(path[0]) && row != null && "video".equals(row[2]))
					StandInServer.send(ex, 200, HTML, body(videoDetail(base(ex), row)));
				else if (path.length == 2 && "file".equals(path[0]) && row != null && "video".equals(row[2]))
					sendFile(ex, Integer.parseInt(row[3].replace("~", "")) * 1024, row[3].startsWith("~"));
				else
					StandInServer.send(ex, 404, "text/plain", "not found");
			}
		});
		StandInServer.register("/picture/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				String[] set = path.startsWith("/picture/detail/") ? picture(path.substring("/picture/detail/".length()).replace(".html", "")) : null;
				if ("/picture/list.html".equals(path))
					StandInServer.send(ex, 200, HTML, body(pictureList(base(ex))));
				else if (set != null)
					StandInServer.send(ex, 200, HTML, body(pictureSet(base(ex), set)));
				else
					StandInServer.send(ex, 404, "text/plain", "not found");
			}
		});
	}

	static boolean isFeed(String name) {
		return name.matches("remen|lanmu|kejian|dangke|dianxing|zhuanti");
	}

	static String base(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host");
	}

	static String body(String json) {
		return "<html><head><title>feed</title></head><body>" + json + "</body></html>";
	}

	static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : StandInServer.readData(file).split("\n"))
			if (!line.startsWith("#") && !line.trim().isEmpty())
				rows.add(line.split("\t"));
		return rows;
	}

	/** The row of a video or album id, null if there is none. */
	static String[] video(String id) throws IOException {
		for (String[] row : rows("video/videos.txt"))
			if (row[1].equals(id))
				return row;
		return null;
	}

	static String[] picture(String id) throws IOException {
		for (String[] row : rows("video/pictures.txt"))
			if (row[0].equals(id))
				return row;
		return null;
	}

	static String img(String base, String name) {
		return base + "/image/" + name + ".png";
	}

	/** The entries of a feed or album; items are addressed relative to /video/. */
	static String videoList(String base, String list) throws IOException {
		StringBuilder json = new StringBuilder("{\"imgList\":[");
		for (String[] row : rows("video/videos.txt")) {
			if (!row[0].equals(list))
				continue;
			String id = row[1];
			boolean album = "album".equals(row[2]);
			json.append("{\"imgInfo\":").append(str(row[4]))
					.append(",\"imgUrl1\":").append(str(img(base, id + "_1")))
					.append(",\"imgUrl3\":").append(str(img(base, id + "_3")))
					.append(",\"imgUrl4\":").append(str(img(base, id + "_4")))
					.append(",\"imgUrl6\":").append(str(img(base, id + "_6")))
					.append(",\"contentUrl\":").append(str(album ? "./" + id + ".html" : "./detail/" + id + ".html"))
					.append(",\"album\":").append(album)
					.append(",\"imgContent\":").append(str(album ? "" : row[5]))
					.append("},");
		}
		return json.append("]}").toString();
	}

	static String videoDetail(String base, String[] row) {
		return "{\"imgInfo\":" + str(row[5]) + ",\"imgUrl1\":" + str(base + "/video/file/" + row[1] + ".mp4")
				+ ",\"imgUrl2\":" + str(img(base, row[1] + "_2")) + ",\"imgUrl3\":" + str(img(base, row[1] + "_3")) + "}";
	}

	static String pictureList(String base) throws IOException {
		StringBuilder json = new StringBuilder("{\"imgList\":[");
		for (String[] row : rows("video/pictures.txt"))
			json.append("{\"imgInfo\":").append(str(row[2]))
					.append(",\"imgUrl1\":").append(str(img(base, row[0] + "_cover")))
					.append(",\"contentUrl\":").append(str(base + "/picture/detail/" + row[0] + ".html"))
					.append("},");
		return json.append("]}").toString();
	}

	/** imgUrlN with its _320 and _100 sizes for each of the set's pictures. */
	static String pictureSet(String base, String[] row) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 1; i <= Integer.parseInt(row[1]); i++) {
			String name = row[0] + "_" + i;
			json.append(i > 1 ? "," : "").append("\"imgUrl" + i + "\":").append(str(img(base, name)))
					.append(",\"imgUrl" + i + "_320\":").append(str(img(base, name + "_320")))
					.append(",\"imgUrl" + i + "_100\":").append(str(img(base, name + "_100")));
		}
		return json.append("}").toString();
	}

	static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** size bytes of clip.txt repeated, in 16 KB steps a few milliseconds apart; streamed: without a Content-Length. */
	static void sendFile(HttpExchange ex, int size, boolean streamed) throws IOException {
		byte[] clip = Files.readAllBytes(StandInServer.data("video/clip.txt").toPath());
		ex.getResponseHeaders().set("Content-Type", "video/mp4");
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(size));
			ex.sendResponseHeaders(200, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, streamed ? 0 : size);
		byte[] chunk = new byte[16 * 1024];
		try (OutputStream out = ex.getResponseBody()) {
			for (int sent = 0; sent < size;) {
				int n = Math.min(chunk.length, size - sent);
				for (int i = 0; i < n; i++)
					chunk[i] = clip[(sent + i) % clip.length];
				out.write(chunk, 0, n);
				sent += n;
				Thread.sleep(5);
			}
		} catch (IOException | InterruptedException e) {
			// the client went away
		} finally {
			ex.close();
		}
	}
}
