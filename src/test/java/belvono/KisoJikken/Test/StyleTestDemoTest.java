/*
 * Sets a two-line text in StyleTestDemo, clicks each of five buttons in turn, and checks that each
 * button installs the TokenMaker class named after it. It also checks each line's token types,
 * leaving out whitespace. The second test loads the Hello resource and checks what Exec prints
 * after compiling it in memory.
 */
package belvono.KisoJikken.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenMakerFactory;
import org.junit.jupiter.api.Test;

import belvono.KisoJikken.Gui;

class StyleTestDemoTest {

	// line 行目の字句の型（空白と NULL の終端は除く）
	static List<Integer> types(StyleTestDemo demo, int line) {
		List<Integer> types = new ArrayList<>();
		// The walk stops at the NULL terminator or at the end of the list, since a line ending
		// inside an open comment has no terminator.
		for (Token t = demo.textArea.getTokenListForLine(line); t != null && t.getType() != Token.NULL; t = t.getNextToken()) {
			if (t.getType() != Token.WHITESPACE) types.add(t.getType());
		}
		return types;
	}

	@Test
	void fiveButtonsSwitchTokenMakers() throws Exception {
		StyleTestDemo[] demo = new StyleTestDemo[1];
		SwingUtilities.invokeAndWait(() -> {
			demo[0] = new StyleTestDemo();
			demo[0].textArea.setText("x /** d */ https://lab.example/ // c\n== end ==\n");
		});
		int[][] expected = {
			{ Token.IDENTIFIER, Token.COMMENT_DOCUMENTATION, Token.IDENTIFIER, Token.COMMENT_EOL },	// Simple2
			{ Token.IDENTIFIER, Token.IDENTIFIER, Token.IDENTIFIER, Token.IDENTIFIER, Token.IDENTIFIER, Token.COMMENT_EOL },	// Simple
			{ Token.IDENTIFIER, Token.COMMENT_DOCUMENTATION, Token.COMMENT_KEYWORD, Token.COMMENT_EOL },	// MyCustom
			{ Token.IDENTIFIER, Token.IDENTIFIER, Token.IDENTIFIER, Token.IDENTIFIER, Token.IDENTIFIER, Token.IDENTIFIER, Token.IDENTIFIER },	// PlainText
			{ Token.IDENTIFIER, Token.IDENTIFIER, Token.IDENTIFIER, Token.IDENTIFIER, Token.COMMENT_KEYWORD, Token.IDENTIFIER, Token.IDENTIFIER },	// WordTest
		};
		String[] names = { "Simple2", "Simple", "MyCustom", "PlainText", "WordTest" };
		for (int i = 0; i < names.length; i++) {
			JButton b = Gui.find(demo[0], JButton.class, names[i]);
			SwingUtilities.invokeAndWait(b::doClick);
			// The editing style must map to the TokenMaker class named after the button.
			assertEquals("belvono.KisoJikken.Test." + names[i] + "TokenMaker", TokenMakerFactory.getDefaultInstance()
				.getTokenMaker(demo[0].textArea.getSyntaxEditingStyle()).getClass().getName());
			List<Integer> want = new ArrayList<>();
			for (int t : expected[i]) want.add(t);
			assertEquals(want, types(demo[0], 0), names[i]);
			// On "== end ==", only MyCustom colours the whole line; every other maker leaves three
			// words.
			assertEquals(names[i].equals("MyCustom") ? List.of(Token.COMMENT_MARKUP) : List.of(Token.IDENTIFIER, Token.IDENTIFIER, Token.IDENTIFIER), types(demo[0], 1), names[i]);
		}
	}

	@Test
	void loadShowsHelloAndExecCompilesIt() throws Exception {
		StyleTestDemo[] demo = new StyleTestDemo[1];
		SwingUtilities.invokeAndWait(() -> demo[0] = new StyleTestDemo());
		SwingUtilities.invokeAndWait(Gui.find(demo[0], JButton.class, "Load")::doClick);
		assertTrue(demo[0].textArea.getText().contains("public class Hello"));

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			SwingUtilities.invokeAndWait(Gui.find(demo[0], JButton.class, "Exec")::doClick);
		} finally {
			System.setOut(out);
		}
		// The captured text must be exactly these two lines, so any extra output from Exec fails
		// the test.
		assertEquals("Hello\nHello: Hello, NWP!\n", buf.toString("UTF-8"));
	}
}
