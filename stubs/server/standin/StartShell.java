/*
 * Server stand-in for the start and shell part: the version info and its APK, the mobile-data
 * claim, and the TCP line service SenderTask talks to.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StartShell {
	/** Port of the line service (the app's sender port). */
	public static final int SENDER_PORT = 1324;
	/** Every line SenderTask sent, oldest first. */
	public static final List<String> LINES = new CopyOnWriteArrayList<String>();
	/** The claims by number: "waiting" or "granted". */
	public static final Map<String, String> CLAIMS = new ConcurrentHashMap<String, String>();
	/** The release offered; data/start/version.properties, a test may publish another one. */
	public static volatile String verCode;
	private static ServerSocket lines;

	static void register() throws IOException {
		final Properties release = new Properties();
		release.load(new StringReader(StandInServer.readData("start/version.properties")));
		verCode = release.getProperty("verCode");
		for (String mobile : StandInServer.readData("start/granted.txt").split("\\s+"))
			if (mobile.length() > 0)
				CLAIMS.put(mobile, "granted");

		// The version info as plain JSON; the APK is named after the version.
		StandInServer.register("/version", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String apkUrl = "http://" + ex.getRequestHeaders().getFirst("Host") + "/apk/jsxf_" + verCode + ".apk";
				StandInServer.send(ex, 200, "text/plain; charset=utf-8", "{\"verCode\":\"" + verCode + "\",\"verInfo\":\""
						+ release.getProperty("verInfo") + "\",\"apkUrl\":\"" + apkUrl + "\",\"apkSize\":\""
						+ release.getProperty("apkSizeKB") + "KB\",\"updateMsg\":\"" + release.getProperty("updateMsg")
						+ "\",\"force\":\"" + release.getProperty("force") + "\"}");
			}
		});
		// The APK of the offered version, sent at a modest pace with its Content-Length.
		StandInServer.register("/apk/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				if (!ex.getRequestURI().getPath().equals("/apk/jsxf_" + verCode + ".apk")) {
					StandInServer.send(ex, 404, "text/plain", "not found");
					return;
				}
				int size = Integer.parseInt(release.getProperty("apkSizeKB")) * 1024;
				byte[] chunk = ("PK apk " + verCode + "\n").getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				ex.sendResponseHeaders(200, size);
				try (OutputStream out = ex.getResponseBody()) {
					byte[] buf = new byte[4096];
					for (int sent = 0; sent < size; sent += buf.length) {
						for (int i = 0; i < buf.length; i++)
							buf[i] = chunk[(sent + i) % chunk.length];
						out.write(buf, 0, Math.min(buf.length, size - sent));
						Thread.sleep(10);
					}
				} catch (IOException | InterruptedException e) {
					// the client went away
				} finally {
					ex.close();
				}
			}
		});
		// The data claim: a new number waits, the next query of a waiting number grants it, a
		// granted number is refused.
		StandInServer.register("/flow", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String mobile = String.valueOf(StandInServer.query(ex).get("mobile"));
				String result, desc;
				if (!mobile.matches("\\d{11}")) {
					result = "99";
					desc = "号码有误";
				} else if ("granted".equals(CLAIMS.get(mobile))) {
					result = "failed";
					desc = mobile + "已领取过流量，不能重复领取";
				} else if ("waiting".equals(CLAIMS.get(mobile))) {
					CLAIMS.put(mobile, "granted");
					result = "0";
					desc = "流量已充入" + mobile;
				} else {
					CLAIMS.put(mobile, "waiting");
					result = "waiting";
					desc = "正在处理中";
				}
				StandInServer.send(ex, 200, "text/plain; charset=GBK", "{\"result\":\"" + result + "\",\"resultDesc\":\"" + desc + "\"}");
			}
		});
		// The line service: each connection sends one line and gets "ok " and that line back. It
		// stays up when the HTTP server is stopped and started again.
		if (lines != null)
			return;
		lines = new ServerSocket(SENDER_PORT, 10, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread() {
			@Override
			public void run() {
				while (true)
					try (Socket s = lines.accept()) {
						String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
						if (line != null) {
							LINES.add(line);
							PrintWriter out = new PrintWriter(s.getOutputStream());
							out.println("ok " + line);
							out.flush();
						}
					} catch (IOException e) {
						// next connection
					}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}
}
