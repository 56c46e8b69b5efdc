/*
 * Helpers for the GUI tests. newHome gives App a fresh temporary home each time, and launcher
 * creates the one Launcher lazily. waitFor polls every 100 ms, up to 300 times (about 30 seconds),
 * and fails the test on timeout. answer finds any showing JOptionPane dialog, sets its value on
 * the event thread and waits for it to close. console finds a console window by its text, and find
 * walks a component tree, including menu contents.
 */
package belvono.KisoJikken;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

// テスト用：一時的なホームフォルダ，ダイアログへの応答，条件を待つ
public class Gui {

	// ~/NWP/src を持つ新しいホームフォルダを App.userhome にする
	public static File newHome() throws IOException {
		File home = Files.createTempDirectory("nwp-home").toFile();
		new File(home, "NWP/src").mkdirs();
		App.userhome = home.getAbsolutePath();
		// The escaped form is given the same path, so code reading either field sees the temporary
		// home.
		App.userhome_escaped = App.userhome;
		return home;
	}

	// ランチャーは一つだけ作る（ツリーは git のない一時フォルダ）
	public static Launcher launcher() throws Exception {
		// The launcher is created once per JVM, so later calls reuse it and keep its first
		// temporary tree root even after newHome.
		if (Launcher.theapp == null) {
			File root = Files.createTempDirectory("nwp-root").toFile();
			SwingUtilities.invokeAndWait(() -> new Launcher(new String[] { root.getAbsolutePath() }));
		}
		return Launcher.theapp;
	}

	public static <T> T waitFor(Supplier<T> found, String what) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			T t = found.get();
			// Any non-null result counts except Boolean.FALSE, so one helper serves both boolean
			// conditions and lookups.
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(100);
		}
		fail("timed out waiting for " + what);
		// Never reached, because fail throws.
		return null;
	}

	// 表示中の JOptionPane のダイアログを待ち，value で答えて，そのメッセージを返す
	public static String answer(Object value) throws InterruptedException {
		JOptionPane pane = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane p = find(w, JOptionPane.class, null);
					if (p != null) return p;
				}
			}
			return null;
		}, "a dialog");
		// The message is read before answering, while the pane is still showing.
		String message = String.valueOf(pane.getMessage());
		SwingUtilities.invokeLater(() -> pane.setValue(value));
		// Waiting for the close keeps the next answer from finding this same dialog.
		waitFor(() -> !pane.isShowing(), "the dialog to close");
		return message;
	}

	// 表示中のコンソールのうち，text を含むものを待つ
	public static JTAConsole console(String text) throws InterruptedException {
		return waitFor(() -> {
			// The stack is copied to an array, so the loop works on a snapshot.
			for (JTAConsole con : JTAConsole.winStack.toArray(new JTAConsole[0])) {
				if (con.getText().contains(text)) return con;
			}
			return null;
		}, "a console showing " + text);
	}

	// c の中から型 type（text が null でなければその文字のボタン）を探す
	public static <T> T find(Component c, Class<T> type, String text) {
		// When text is given, the match casts to AbstractButton, so text filtering only suits
		// button types.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return type.cast(c);
		// A JMenu keeps its items in its popup, not in its component list, so they are fetched
		// with getMenuComponents.
		Component[] children = c instanceof javax.swing.JMenu ? ((javax.swing.JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			T t = find(child, type, text);
			if (t != null) return t;
		}
		return null;
	}
}
