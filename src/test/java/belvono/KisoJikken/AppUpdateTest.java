/*
 * Serves the launcher's update check from a local HttpServer. Any path under /t/ that ends in
 * ".jar" returns fixed bytes, and every other path returns the current listing. App.execPath is
 * placed in a temporary folder as version 0.79. The test checks that a listing with 0.80 makes
 * isLatest false and that download saves the new jar beside execPath, not in the working
 * directory. A listing with only 0.79 must make the menu report the newest version, and isLatest
 * must stay true once the server is gone.
 */
package belvono.KisoJikken;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class AppUpdateTest {
	/**
	 * The handler reads this field on every request, so reassigning it switches the listing
	 * between phases.
	 */
	static String listing;

	@Test
	void newerJarIsDownloadedBesideTheRunningOne() throws Exception {
		byte[] jar = "new jar".getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/t/", ex -> {
			byte[] body = ex.getRequestURI().getPath().endsWith(".jar") ? jar : listing.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		try {
			App.downloadurl = "http://127.0.0.1:" + server.getAddress().getPort() + "/t/";
			File folder = Files.createTempDirectory("nwp-jar").toFile();
			App.execPath = new File(folder, "KisoJikken-0.79.jar").toPath();

			listing = "KisoJikken-0.80.jar\nKisoJikken-0.79.jar\n";
			assertFalse(App.isLatest());
			assertEquals(new File(folder, "KisoJikken-0.80.jar").getAbsolutePath(), App.download());
			assertArrayEquals(jar, Files.readAllBytes(new File(folder, "KisoJikken-0.80.jar").toPath()));
			// A relative File resolves against the working directory, so this shows that nothing
			// was saved there.
			assertFalse(new File("KisoJikken-0.80.jar").exists());

			listing = "KisoJikken-0.79.jar\n";
			assertTrue(App.isLatest());
			JMenuItem check = Gui.find(Gui.launcher().getJMenuBar(), JMenuItem.class, "Launcherの最新版をチェック");
			// invokeAndWait would not return until the dialog closes, and the dialog is only
			// answered on the next line.
			SwingUtilities.invokeLater(check::doClick);
			assertTrue(Gui.answer(0).startsWith("すでに最新版です"));
		} finally {
			server.stop(0);
		}
		assertTrue(App.isLatest());	// no answer from the site: no update
	}
}
