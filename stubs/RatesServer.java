import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the exchange-rates web site that com.callenor.mt.ExchangeRates reads, which cannot
 * be reached here. It answers every request, whatever its host and path, with a page of
 * 'ratecell' cells built from the rates table it is given: one line per rate, "FROM TO RATE",
 * e.g. "EUR USD 1.10"; blank lines and lines starting with # are skipped. ExchangeRates reaches
 * it through Java's proxy settings (-Dhttp.proxyHost / -Dhttp.proxyPort).
 *
 * Usage: java stubs/RatesServer.java <rates table> <port>
 */
public class RatesServer {
	public static void main(String[] args) throws IOException {
		final String table = args[0];
		int port = Integer.parseInt(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				StringBuilder page = new StringBuilder("<html><body><table>\n");
				for (String line : Files.readAllLines(Paths.get(table), StandardCharsets.UTF_8)) {
					String[] rate = line.trim().split("\\s+");
					if (rate.length == 3 && !line.trim().startsWith("#")) {
						page.append("<tr><td class='ratecell'><a href=\"/currencycharts?from=").append(rate[0])
								.append("&amp;to=").append(rate[1]).append("\">").append(rate[2]).append("</a></td></tr>\n");
					}
				}
				byte[] body = page.append("</table></body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.out.println("Rates server listening on 127.0.0.1:" + port);
	}
}
