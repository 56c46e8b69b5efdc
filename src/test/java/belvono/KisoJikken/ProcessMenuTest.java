/*
 * Clicks launcher menu items and checks their effects. Stopping active processes must close only
 * the consoles of running commands. jps must show its own process. Renaming must move NWP aside
 * under a timestamped name. Download must refuse an existing folder, and answering "No" to the
 * rename question must delete the folder.
 */
package belvono.KisoJikken;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ProcessMenuTest {

	/**
	 * invokeLater leaves the test thread free to answer any dialog the item opens.
	 */
	static void menu(String label) throws Exception {
		JMenuItem mi = Gui.find(Gui.launcher().getJMenuBar(), JMenuItem.class, label);
		SwingUtilities.invokeLater(mi::doClick);
	}

	@Test
	void stopActiveProcessesClosesOnlyTheirConsoles() throws Exception {
		Gui.newHome();
		Gui.launcher().runCommand("sleep 30", null);
		JTAConsole running = Gui.console("> sleep 30");
		Gui.launcher().runCommand("echo finished", null);
		// The finished console must show its whole run, from banner through command output to the
		// end banners.
		JTAConsole finished = Gui.console("=== 実行開始 ===\n> cd ~/NWP/src\n> echo finished\nfinished\n=== end ===\n=== 終了 ===");
		// The stop is issued only after the sleep has a process to kill.
		Gui.waitFor(() -> running.process != null, "the sleep to start");

		menu("アクティブなJavaプロセスを停止");
		Gui.waitFor(() -> !running.process.isAlive(), "the sleep to stop");
		Gui.waitFor(() -> !running.frame.isDisplayable(), "its console to close");
		assertFalse(JTAConsole.winStack.contains(running));
		// Only the running command's console leaves winStack and closes; the finished one stays
		// open.
		assertTrue(JTAConsole.winStack.contains(finished) && finished.frame.isDisplayable());
	}

	@Test
	void jpsShowsJavaProcesses() throws Exception {
		Gui.newHome();
		menu("jps (Javaのプロセス確認)");
		JTAConsole con = Gui.console("> jps\n");	// the command alone, not the whole label
		// jps lists itself, so " Jps" appearing proves the command ran.
		Gui.waitFor(() -> con.getText().contains(" Jps\n"), "jps output");
	}

	@Test
	void renameDeleteAndDownloadNWPFolder() throws Exception {
		File home = Gui.newHome();
		menu("NWPフォルダの名前を変更または削除");
		Gui.answer(JOptionPane.YES_OPTION);
		// The folder is renamed to NWP_ followed by six digits, an underscore and four digits.
		Gui.waitFor(() -> home.list((d, n) -> n.matches("NWP_\\d{6}_\\d{4}")).length == 1, "NWP_yyMMdd_HHmm");
		assertFalse(new File(home, "NWP").exists());

		new File(home, "NWP/src").mkdirs();
		menu("NWPフォルダをダウンロード(git clone)");
		assertTrue(Gui.answer(0).contains("すでにあるため、ダウンロードをキャンセルしました"));

		menu("NWPフォルダの名前を変更または削除");
		// "No" to the rename question deletes the folder.
		Gui.answer(JOptionPane.NO_OPTION);
		Gui.waitFor(() -> !new File(home, "NWP").exists(), "NWP to be deleted");
	}
}
