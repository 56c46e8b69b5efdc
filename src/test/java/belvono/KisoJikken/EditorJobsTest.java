/*
 * Drives an Editor and its consoles with synthetic key events and button clicks on the event
 * thread, waiting on console text through Gui. The first test writes a two-class package, then
 * edits, saves with Ctrl+S, reloads, compiles and runs the code with arguments. It then feeds a
 * line to the running program, kills it with Ctrl+C, and compiles a broken file through JCompiler.
 * The second test runs and stops a shell script, including a stop issued before the worker starts,
 * and runs it again after the editor is hidden.
 */
package belvono.KisoJikken;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EditorJobsTest {

	/**
	 * Ensures the shared launcher exists, builds the editor on the event thread and waits until it
	 * shows; the one-element array carries the editor out of the lambda.
	 */
	static Editor open(File f) throws Exception {
		Gui.launcher();
		Editor[] ed = new Editor[1];
		SwingUtilities.invokeAndWait(() -> ed[0] = new Editor(f));
		Gui.waitFor(ed[0]::isShowing, "the editor");
		return ed[0];
	}

	/**
	 * The event is dispatched synchronously on the event thread, with a timestamp of 0.
	 */
	static void key(java.awt.Component c, int id, int modifiers, int code, char ch) throws Exception {
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, id, 0, modifiers, code, ch)));
	}

	static void click(JButton b) throws Exception {
		SwingUtilities.invokeAndWait(b::doClick);
	}

	/**
	 * Waits for a console whose text contains shown, then for that text to contain end; each wait
	 * gives up after about 30 seconds.
	 */
	static JTAConsole ended(String shown, String end) throws Exception {
		JTAConsole con = Gui.console(shown);
		Gui.waitFor(() -> con.getText().contains(end), end);
		return con;
	}

	@Test
	void editSaveReloadCompileAndExec() throws Exception {
		File src = new File(Gui.newHome(), "NWP/src");
		File a = new File(src, "p/A.java");
		a.getParentFile().mkdirs();
		// A.java starts as only the package line, so the loaded text can be compared exactly.
		Files.writeString(a.toPath(), "package p;\n");
		// B.echo prints each input line prefixed with "echo: " until input ends, so it tests both
		// the program's stdin and its stdout.
		Files.writeString(new File(src, "p/B.java").toPath(), "package p;\nclass B {\n"
			+ "\tstatic void echo() {\n\t\tjava.util.Scanner sc = new java.util.Scanner(System.in);\n"
			+ "\t\twhile (sc.hasNextLine()) System.out.println(\"echo: \" + sc.nextLine());\n\t}\n}\n");
		Editor ed = open(a);
		assertEquals("package p;\n", ed.textArea.getText());

		String code = "package p;\npublic class A {\n\tpublic static void main(String[] args) {\n"
			+ "\t\tfor (String s : args) System.out.println(\"arg: \" + s);\n\t\tB.echo();\n\t}\n}";
		SwingUtilities.invokeAndWait(() -> ed.textArea.setText(code));
		// A typed Enter counts as an edit, which must enable Save.
		key(ed.textArea, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, '\n');
		assertTrue(ed.saveB.isEnabled());
		key(ed.textArea, KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, 's');	// Ctrl+S
		// The saved file must equal the editor text plus one trailing newline.
		assertEquals(ed.textArea.getText() + "\n", Files.readString(a.toPath()));
		assertFalse(ed.saveB.isEnabled());
		// Changing the file behind the editor's back checks that Reload reads the disk copy.
		Files.writeString(a.toPath(), code + "\n");
		click(Gui.find(ed, JButton.class, "Reload"));
		assertEquals(code + "\n", ed.textArea.getText());

		click(ed.compileB);
		// The command compiles every .java file in the package folder, so B.class is built along
		// with A.class.
		ended("javac -encoding UTF-8 p/*.java", "=== コンパイル終了 ===");
		assertTrue(new File(src, "p/A.class").exists() && new File(src, "p/B.class").exists());

		// The option field's text becomes the program arguments, as the expected command "java p.A
		// x y" shows.
		SwingUtilities.invokeAndWait(() -> ed.comlineOption.setText("x y"));
		click(ed.execB);
		JTAConsole con = ended("java p.A x y", "arg: x\narg: y\n");
		// "hello" becomes the console's last line, which Enter then sends as input.
		SwingUtilities.invokeAndWait(() -> con.append("hello"));
		// Enter sends the last line (the console's own key listener; the text area's line break is left out)
		SwingUtilities.invokeAndWait(() -> con.keyPressed(new KeyEvent(con, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
		Gui.waitFor(() -> con.getText().contains("echo: hello"), "the echo");
		key(con, KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, 'c');	// no selection: kills
		ended("java p.A x y", "=== 実行終了 ===");

		new File(src, "q").mkdirs();
		Files.writeString(new File(src, "q/C.java").toPath(), "package q;\nclass C { int x = ; }\n");
		new JCompiler(new File(src, "q/C.java").getAbsolutePath());
		assertTrue(ended("javac -encoding UTF-8 q/*.java", "=== コンパイル終了 ===").getText().contains("C.java:2: error:"));
	}

	@Test
	void runAndStopScriptAndConsoleAfterHiddenEditor() throws Exception {
		File sh = new File(Gui.newHome(), "NWP/src/wait.sh");
		Files.writeString(sh.toPath(), "echo \"start in $(pwd)\"\nsleep 10\n");
		Editor ed = open(sh);
		// Stop at once after Run, before the worker has started the script: it is stopped all the same
		SwingUtilities.invokeAndWait(() -> { ed.runB.doClick(0); ed.runB.doClick(0); });
		assertEquals("Run", ed.runB.getText());
		// The process is still recorded although it was stopped before it began.
		Process first = Gui.waitFor(() -> ed.runner.process, "the script to start");
		assertTrue(first.waitFor(5, TimeUnit.SECONDS));	// well before its sleep 10 ends
		key(ed.textArea, KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_W, 'w');	// Ctrl+W hides
		assertFalse(ed.isShowing());
		JTAConsole.winStack.clear();	// the next console is the first one: placed below the last editor

		click(ed.runB);
		assertEquals("Stop", ed.runB.getText());
		// The script prints its working directory, which must be NWP/src under the temporary home.
		Gui.console("start in " + new File(App.userhome, "NWP/src").getAbsolutePath());
		Process p = ed.runner.process;
		click(ed.runB);
		assertEquals("Run", ed.runB.getText());
		// Stop must end the process, not just relabel the button.
		Gui.waitFor(() -> !p.isAlive(), "the script to stop");
	}
}
