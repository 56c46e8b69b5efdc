/*
 * Tests the console window. It checks the token colours of banner, prompt, output and comment
 * lines. It checks the popup's Submit, which posts JSON to a local HttpServer and shows the reply,
 * and that PostHTTP throws IOException when nothing listens. Finally it checks that Show Diff
 * prints a Markdown table to System.out.
 */
package belvono.KisoJikken;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.fife.ui.rsyntaxtextarea.Token;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

class JTAConsoleTest {

	/**
	 * The lines, in order, are the banner, the prompt line, an output line, and a two-line comment
	 * appended as if typed by a student.
	 */
	static JTAConsole console() throws Exception {
		JTAConsole con = new JTAConsole("test");
		con.Systemoutprintln("=== 実行開始 ===");
		con.Systemoutprintln(CommandRunner.prompt + "javac -encoding UTF-8 j1/*.java");
		con.Systemoutprintln("result 42");
		SwingUtilities.invokeAndWait(() -> con.append("/* 学生の\nコメント */ // 行末まで\n"));
		return con;
	}

	/**
	 * Walks from the line's first token to the token-th one.
	 */
	static int typeAt(JTAConsole con, int line, int token) {
		Token t = con.getTokenListForLine(line);
		for (int i = 0; i < token; i++) t = t.getNextToken();
		return t.getType();
	}

	@Test
	void consoleHighlightsCommentsButNotConsoleLines() throws Exception {
		JTAConsole con = console();
		// The banner being ANNOTATION shows the console's colouring marks console lines with that
		// type.
		assertEquals(Token.ANNOTATION, typeAt(con, 0, 0));	// banner
		assertEquals(Token.ANNOTATION, typeAt(con, 1, 0));	// prompt line: its "/*" opens no comment
		// The whole prompt line is one token, followed directly by the line's null token.
		assertEquals(Token.NULL, con.getTokenListForLine(1).getNextToken().getType());
		assertEquals(Token.IDENTIFIER, typeAt(con, 2, 0));	// output
		assertEquals(Token.COMMENT_MULTILINE, typeAt(con, 3, 0));	// "/* 学生の" goes on to the next line
		assertEquals(Token.COMMENT_MULTILINE, typeAt(con, 4, 0));
		assertEquals(Token.WHITESPACE, typeAt(con, 4, 1));
		assertEquals(Token.COMMENT_EOL, typeAt(con, 4, 2));
	}

	@Test
	void submitPostsBothTextsAndShowsTheAnswer() throws Exception {
		// Joining the Content-Type header and the body with a newline lets the test thread check
		// both.
		CompletableFuture<String> arrived = new CompletableFuture<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/submit", ex -> {
			arrived.complete(ex.getRequestHeaders().getFirst("Content-Type") + "\n"
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] answer = "受け付けました".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, answer.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(answer);
			}
		});
		server.start();
		try {
			PostHTTP.posturl = "http://127.0.0.1:" + server.getAddress().getPort() + "/submit";
			// The student ID is copied into each SendJsonData when it is built, so it must be set
			// before Submit.
			SendJsonData.studentID = "21A5999";
			JTAConsole con = console();
			con.mainSrc = "class Main {}";
			JMenuItem submit = Gui.find(new JTAConsolePopup(con), JMenuItem.class, "Submit");
			// invokeLater is needed because the click waits on the reply dialog, which Gui.answer
			// closes.
			SwingUtilities.invokeLater(submit::doClick);
			assertEquals("受け付けました", Gui.answer(0));

			// Limit 2 splits only at the first newline, so newlines inside the JSON body stay
			// intact.
			String[] request = arrived.get().split("\n", 2);
			assertTrue(request[0].startsWith("application/json"));
			JsonObject json = JsonParser.parseString(request[1]).getAsJsonObject();
			assertEquals("21A5999", json.get("id").getAsString());
			assertEquals(con.originalContent.toString(), json.get("originalOutput").getAsString());
			assertTrue(json.get("editedText").getAsString().endsWith("コメント */ // 行末まで\n"));
			assertEquals("class Main {}", json.get("mainSrc").getAsString());
		} finally {
			server.stop(0);
		}
		int closedPort;
		// Binding port 0 and closing the socket gives a port with nothing listening, so the POST
		// is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		PostHTTP.posturl = "http://127.0.0.1:" + closedPort + "/submit";
		assertThrows(IOException.class, () -> new PostHTTP("{}").execute());
	}

	@Test
	void showDiffPrintsMarkdownTable() throws Exception {
		JTAConsole con = new JTAConsole("diff");
		con.Systemoutprintln("result 42");
		SwingUtilities.invokeAndWait(() -> con.setText("result 43\n"));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped to capture the table, and the finally block restores it.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			JMenuItem diff = Gui.find(new JTAConsolePopup(con), JMenuItem.class, "Show Diff");
			SwingUtilities.invokeAndWait(diff::doClick);
		} finally {
			System.setOut(out);
		}
		// Example: original "result 42" and new "result 43" give a row with the old differing part
		// struck (~42~) and the new one bold (**43**).
		assertEquals("|original|new|\n|--------|---|\n|result ~42~|result **43**|\n", buf.toString("UTF-8"));
	}
}
