/*
 * Server stand-in: the log service (terminal logs, the data-claim switch) and the IP lookup.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogService {
	/** Every terminal log received, its parameters by name, oldest first. */
	public static final List<Map<String, String>> LOGS = new CopyOnWriteArrayList<Map<String, String>>();

	static void register() throws IOException {
		Soap.register("/soap/log", "recordTerminalLog", new Soap.Method() {
			@Override
			public String call(Map<String, String> params) {
				LOGS.add(params);
				return "{\"result\":\"0\",\"count\":" + LOGS.size() + "}";
			}
		});
		Soap.register("/soap/log", "isAllowReceiveTraffic", new Soap.Method() {
			@Override
			public String call(Map<String, String> params) throws IOException {
				return StandInServer.readData("log/traffic.json").trim();
			}
		});
		// The caller's address looked up in data/log/iplookup.txt: "ip<TAB>fields"; the reply is the
		// fields, separated by tabs, with the city in field 5.
		StandInServer.register("/iplookup", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String ip = ex.getRemoteAddress().getAddress().getHostAddress();
				for (String line : StandInServer.readData("log/iplookup.txt").split("\n")) {
					String[] f = line.split("\t", 2);
					if (f.length == 2 && f[0].equals(ip)) {
						StandInServer.send(ex, 200, "text/plain; charset=GBK", f[1]);
						return;
					}
				}
				StandInServer.send(ex, 200, "text/plain; charset=GBK", "-2");
			}
		});
	}
}
