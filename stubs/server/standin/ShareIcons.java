/*
 * The share icons the detail screens send with a share (share_base_url + /test_share/... and
 * /test_for_demo/...): a generated PNG per address; any other name under them is not found.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class ShareIcons {

	public static void register() throws IOException {
		HttpHandler icons = new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				if (path.endsWith("/ic_launcher.png"))
					StandInServer.send(ex, 200, "image/png", StandInServer.image(path));
				else
					StandInServer.send(ex, 404, "text/plain", "not found");
			}
		};
		StandInServer.register("/test_share/", icons);
		StandInServer.register("/test_for_demo/", icons);
	}
}
