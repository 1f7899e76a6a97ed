/*
 * Checks two paths out of the program. The first runs Help > Contents and the About dialog's site
 * label. It reads back the URLs passed to the browser command, one per line, from the file named
 * by the NETSCAPE_LOG environment variable. The second writes a rates table, starts
 * stubs/RatesServer.java on a free port, runs the ExchangeRates main class in a child JVM that
 * uses that port as its HTTP proxy, and checks the printed lines.
 */
package com.callenor.mt;

import static com.callenor.TestSupport.action;
import static com.callenor.TestSupport.answer;
import static com.callenor.TestSupport.find;
import static com.callenor.TestSupport.newFrame;
import static com.callenor.TestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callenor.mt.gui.MainFrame;

import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.Test;

public class HelpAndRatesTest {

	/** The URLs the browser stand-in was asked to open. */
	private static List<String> openedUrls() throws Exception {
		// NETSCAPE_LOG must be set for the test run; a log file that does not exist yet counts as
		// no URLs opened.
		File log = new File(System.getenv("NETSCAPE_LOG"));
		return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
	}

	@Test
	public void helpLinksGoToTheBrowser() throws Exception {
		final MainFrame frame = newFrame();
		// The log may already hold lines from earlier runs, so this count marks where this test's
		// URLs begin.
		int before = openedUrls().size();
		action(frame, MainFrame.MENU_HELP_CONTENTS);
		// action returns only after the command ran on the event thread, so the help URL is
		// expected at index before by then.
		assertEquals("http://help.money-on-thread.example/", openedUrls().get(before));

		// the About dialog's web site label
		FutureTask<List<JDialog>> answers = answer(about -> {
			JLabel site = find(about, JLabel.class, l -> String.valueOf(l.getText()).contains("http://"));
			// The label receives a release and then a click at point 2,2 with click count 1,
			// dispatched straight to it on the event thread.
			site.dispatchEvent(new MouseEvent(site, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false));
			site.dispatchEvent(new MouseEvent(site, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false));
			// Disposing the About dialog lets the action below return.
			about.dispose();
		});
		action(frame, MainFrame.MENU_HELP_ABOUT);
		assertTrue(answers.get(20, TimeUnit.SECONDS).get(0).getTitle().startsWith("About Money on Thread"));
		// Exactly one more URL, the site's, must follow the help URL.
		assertEquals(Arrays.asList("http://money-on-thread.example/"), openedUrls().subList(before + 1, openedUrls().size()));
		onEdt(() -> frame.dispose());
	}

	@Test
	public void exchangeRatesThroughStandInServer() throws Exception {
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		File folder = Files.createTempDirectory("mot-rates").toFile();
		File table = new File(folder, "rates.txt");
		StringBuilder rates = new StringBuilder();
		// Every currency but EUR gets an EUR line with rate 1.10 for USD, 0.85 for GBP and 2 for
		// the rest, and a line back to EUR at 0.5 unless it is the yen.
		for (ExchangeRates.Currency currency : ExchangeRates.Currency.values()) {
			if (currency != ExchangeRates.Currency.EUR) {
				String rate = currency == ExchangeRates.Currency.USD ? "1.10" : currency == ExchangeRates.Currency.GBP ? "0.85" : "2";
				rates.append("EUR ").append(currency.name()).append(' ').append(rate).append('\n');
				// the yen is listed only as a target
				if (currency != ExchangeRates.Currency.JPY) {
					rates.append(currency.name()).append(" EUR 0.5\n");
				}
			}
		}
		rates.append("EUR RON 4.97\n");
		Files.write(table.toPath(), rates.toString().getBytes("UTF-8"));
		int port;
		// A socket bound to port 0 gets a free port from the system and is closed at once, so the
		// server can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Process server = new ProcessBuilder(java, "stubs/RatesServer.java", table.getPath(), String.valueOf(port)).redirectErrorStream(true).start();
		try {
			// Reading one line waits for the server's first output; with redirectErrorStream an
			// error message also ends this wait.
			new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			// The child runs with a French locale, yet the expected lines below use a dot as
			// decimal separator.
			Process program = new ProcessBuilder(java, "-Duser.language=fr", "-Duser.country=FR", "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + port, "-cp",
					new File("target/classes").getAbsolutePath(), "com.callenor.mt.ExchangeRates").directory(folder).start();
			BufferedReader out = new BufferedReader(new InputStreamReader(program.getInputStream()));
			List<String> lines = new ArrayList<String>();
			for (String line = out.readLine(); line != null; line = out.readLine()) {
				lines.add(line);
			}
			assertEquals(81, lines.size());
			assertTrue(lines.contains("1 Euro = 1.10 US Dollar"));
			// 0.77273 matches 0.85 / 1.10 rounded to five places, and 0.55000 matches 1.10 / 2,
			// both cross rates through the euro table.
			assertTrue(lines.contains("1 US Dollar = 0.77273 British Pound"));
			assertTrue(lines.contains("1 Japanese Yen = 0.55000 US Dollar"));
		} finally {
			// The server process is ended whether or not the assertions pass.
			server.destroy();
		}
	}
}
