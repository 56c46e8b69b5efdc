/*
 * Main launcher window: a tree of files under the NWP root, where a double-click or Space opens a
 * per-file Editor cached in file2editor. Menus run git checks and pulls through GitManager, shell
 * commands through CommandRunner, stop processes tracked in allProcs and close their consoles, and
 * check or download updates through App. run waits reboot_msec and exits the JVM; restart sets
 * that delay to zero before calling App.reboot.
 */
package belvono.KisoJikken;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.tree.TreePath;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.errors.NoWorkTreeException;

public class Launcher extends JFrame implements MouseInputListener, KeyListener, Runnable {
	public static Launcher theapp; // set by constructor
	public static String version = "0.80";

	static int reboot_msec = 2000; // delay before exit (0 on restart)
	File root;
	GitManager gitrepom;
	JTree tree;
	JCheckBoxMenuItem hideClassFiles;
	/**
	 * One Editor per file, reused so opening the same file again brings its existing window to the
	 * front.
	 */
	Hashtable<File, Editor> file2editor;

	/**
	 * Child processes listed for the Process menu; entries are removed by stopProcess and by
	 * JTAConsole.windowClosing once dead.
	 */
	public static ArrayList<Process> allProcs = new ArrayList<Process>();
	/**
	 * Kept as a field so the deferred lambda in openEditor can read it.
	 */
	Editor ed;

	public Launcher(final String[] args) {
		super("Kiso NWP Launcher v" + Launcher.version);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Constructor
		file2editor = new Hashtable<File, Editor>();
		theapp = this;

		if (args.length > 0) {
			root = new MyFile(new File(args[0]).getAbsolutePath()); // GitManager needs its parent folder
		} else {
			root = new MyFile(App.userhome + App.nwpsrc);
		}

		// Git errors are printed and the window still opens.
		try {
			gitrepom = new GitManager(root);
			gitrepom.checkClean(true);
		} catch (IOException | NoWorkTreeException | GitAPIException e) {
			e.printStackTrace();
		}

		tree = new JTree();
		tree.setModel(new FileTreeModel(root, false));
		tree.addMouseListener(this);
		tree.addKeyListener(this);
		tree.setCellRenderer(new MyTreeCellRenderer());
		getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);

		// debug
		final boolean isEnglish = false;
		final JMenuBar menuBar = new JMenuBar();

		JMenu menu = new JMenu(isEnglish ? "File" : "ファイル");
		menuBar.add(menu);
		hideClassFiles = new JCheckBoxMenuItem("classファイルを非表示にする");
		// Toggling the checkbox rebuilds the tree model with the new class-file filter.
		hideClassFiles.addItemListener(ae -> reloadFiles());
		menu.add(hideClassFiles);

		JMenuItem mi = new JMenuItem("ファイル一覧を再読み込み");
		mi.addActionListener(ae -> reloadFiles());
		menu.add(mi);
		menu.addSeparator();

		mi = new JMenuItem("NWPフォルダの変更状況確認");
		mi.addActionListener(ae -> {
			try {
				gitrepom.checkClean(false);
			} catch (NoWorkTreeException e1) {
				e1.printStackTrace();
			} catch (GitAPIException e1) {
				e1.printStackTrace();
			}
		});
		menu.add(mi);

		mi = new JMenuItem("NWPフォルダを最新にする(git pull)");
		mi.addActionListener(ae -> {
			try {
				gitrepom.pull();
			} catch (NoWorkTreeException e1) {
				e1.printStackTrace();
			} catch (GitAPIException e1) {
				e1.printStackTrace();
			}
		});
		menu.add(mi);

		mi = new JMenuItem("NWPフォルダの名前を変更または削除");
		mi.addActionListener(ae -> renameOrDeleteNWPFolder());
		menu.add(mi);

		mi = new JMenuItem("NWPフォルダをダウンロード(git clone)");
		mi.addActionListener(ae -> {
			App.getNWPifnotexist(true);
			reloadFiles(); // refresh
		});
		menu.add(mi);

		menu.addSeparator();

		mi = new JMenuItem("Launcherを再起動する");
		mi.addActionListener(ae -> restart());
		menu.add(mi);

		mi = new JMenuItem("Launcherを終了");
		mi.addActionListener(ae -> System.exit(0));
		menu.add(mi);

		menu = new JMenu(isEnglish ? "Process" : "プロセス");
		menuBar.add(menu);
		mi = new JMenuItem("jps (Javaのプロセス確認)");
		// The action command is the command alone, without the label's explanation in parentheses.
		mi.setActionCommand("jps");
		mi.addActionListener(ae -> runCommand(ae.getActionCommand(), null));
		menu.add(mi);

		mi = new JMenuItem("Javaが開いているポートの確認");
		// An input dialog is used so the command sits in an editable field that can be copied; the
		// returned text is ignored.
		mi.addActionListener(ae -> JOptionPane.showInputDialog(
			theapp,
			"Javaプログラムが開いているポートを確認するには\n" +
				"お手数ですが、ターミナルで以下を入力してください。\n\n" +
				"(コピーしやすさを考慮し、テキストフィールドに表示しています)",
			"lsof -i -n -P | grep java"));
		menu.add(mi);

		mi = new JMenuItem("アクティブなJavaプロセスを停止");
		// Destroys only the processes that are still alive; the item below destroys every tracked
		// one.
		mi.addActionListener(ae -> stopProcess(false));
		menu.add(mi);

		mi = new JMenuItem("すべてのJavaプロセスを停止");
		mi.addActionListener(ae -> stopProcess(true));
		menu.add(mi);

		mi = new JMenuItem("killall java (Javaプロセスをすべて強制終了)");
		mi.setActionCommand("killall java");
		mi.addActionListener(ae -> runCommand(ae.getActionCommand(), null));
		menu.add(mi);

		menu = new JMenu(isEnglish ? "Help" : "ヘルプ");
		menuBar.add(menu);
		mi = new JMenuItem(isEnglish ? "Usage" : "つかいかた");
		mi.addActionListener(ae -> openURL("https://lms.example/presens/dview/383/"));
		menu.add(mi);

		mi = new JMenuItem(isEnglish ? "LMS Login" : "講義システム ログイン");
		mi.addActionListener(ae -> openURL("https://lms.example/users/login"));
		menu.add(mi);

		menu = new JMenu("App");
		menuBar.add(menu);
		mi = new JMenuItem("Launcherのバージョン情報を表示");
		mi.addActionListener(ae ->
			JOptionPane.showMessageDialog(this, "Kiso NWP Launcher v" + version)
		);
		menu.add(mi);

		mi = new JMenuItem("Launcherの最新版をチェック");
		mi.addActionListener(ae -> downloadLatest());
		menu.add(mi);

		mi = new JMenuItem("ダウンロードサイトを開く");
		mi.addActionListener(ae -> openURL(App.downloadurl));
		menu.add(mi);

		mi = new JMenuItem("JARファイルの場所を開く");
		mi.addActionListener(ae -> openExecPath());
		menu.add(mi);

		// set menuBar
		setJMenuBar(menuBar);

		setSize(310, 600);
	}

	/**
	 * Yes renames the folder to NWP_ followed by the yyMMdd_HHmm timestamp; No deletes it; Cancel
	 * or closing the dialog changes nothing.
	 */
	public void renameOrDeleteNWPFolder() {
		final int res = JOptionPane.showConfirmDialog(this,
			"NWPフォルダを削除するなら「いいえ」、『NWP_日付_時刻』にフォルダ名を変更するなら「はい」を押してください。"
		);
		if (res == JOptionPane.YES_OPTION) {
			final SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmm");
			// Run with the home folder as working directory, so the relative name NWP refers to
			// the folder there.
			runCommand("mv NWP NWP_" + sdf.format(new Date()), App.userhome);
			reloadFiles(); // refresh
		} else if (res == JOptionPane.NO_OPTION) {
			// Runs in the user's home folder (no shell expands "~"), deleting the whole folder recursively.
			runCommand("rm -fr NWP", App.userhome);
			reloadFiles(); // refresh
		}
	}

	public void restart() {
		reboot_msec = 0; // just immediately
		App.reboot(App.execPath.toString()); // JAR file's absolute path
	}

	/**
	 * Echoes the command to stdout, then hands it and the optional working directory to
	 * CommandRunner.
	 */
	public void runCommand(final String cmd, final String chdir) {
		System.out.println(cmd);
		new CommandRunner(cmd, chdir).startstop();
	}

	/**
	 * Same as above but also passes a window height to the runner.
	 */
	public void runCommand(final String cmd, final String chdir, final int winheight) {
		System.out.println(cmd);
		new CommandRunner(cmd, chdir, winheight).startstop();
	}

	/**
	 * isAll=false stops only the processes that are still running.
	 */
	public void stopProcess(final boolean isAll) {
		final ArrayList<Process> toberemoved = new ArrayList<>();
		// isAll=true also destroys and untracks processes that have already exited.
		for (final Process proc : allProcs) {
			if (isAll || proc.isAlive()) {
				proc.destroyForcibly();
				toberemoved.add(proc);
			}
		}
		// For each removed process the console attached to it is closed.
		for (final Process delproc : toberemoved) {
			allProcs.remove(delproc);
			// A copy is iterated because windowClosing removes the console from winStack.
			for (final JTAConsole con : new ArrayList<>(JTAConsole.winStack)) {
				if (con.process != delproc) continue;
				con.windowClosing(null); //see JTAConsole.windowClosing()
				con.frame.dispose();

			}
		}

	}

	/**
	 * A new model re-reads the folder with the current filter setting.
	 */
	public void reloadFiles() {
		tree.setModel(new FileTreeModel(root, hideClassFiles.isSelected()));
	}

	public void downloadLatest() {
		if (App.isLatest()) {
			JOptionPane.showMessageDialog(this,
				"すでに最新版です : v" + Launcher.version +
					"\n(download folder: " +
					App.execPath.getParent().toString() + ")"
			);
		} else {
			final int res = JOptionPane.showConfirmDialog(this,
				"最新版 \n(" + App.latestVersion +
					") をダウンロードする?\n" +
					"(download folder: " +
					App.execPath.getParent().toString() + ")"
			);

			// After downloading, the folder holding the running JAR is opened so the new file can
			// be found.
			if (res == JOptionPane.YES_OPTION) {
				App.download();
				openExecPath(); // JARファイルの場所を開く
			}
		}
	}

	public void openExecPath() {
		openFolder(App.execPath.getParent().toFile());
	}

	public void openFolder(final File path) {
		try {
			Desktop.getDesktop().open(path);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing where browsing is unsupported; malformed URLs and browser failures are only
	 * printed.
	 */
	public void openURL(final String url) {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(new URI(url));
			} catch (IOException | URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		if (e.getClickCount() == 2) { // double click
			openEditor();
		}
	}

	/**
	 * Returns when nothing is selected or the selection is a folder; tree nodes are File objects,
	 * as the cast relies on.
	 */
	private void openEditor() {
		final TreePath tp = tree.getSelectionModel().getSelectionPath();
		if (tp == null) {
			return;
		}
		final File node = (File) tp.getLastPathComponent();
		if (node.isDirectory()) {
			return;
		}
		ed = file2editor.get(node);
		if (ed == null) {
			ed = new Editor(node);
			file2editor.put(node, ed);
		}
		SwingUtilities.invokeLater(() -> {
			ed.setVisible(true);
			ed.toFront();
		});

		System.out.println(node.toString());
	}

	@Override
	public void mousePressed(final MouseEvent e) {
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
	}

	@Override
	public void mouseEntered(final MouseEvent e) {
	}

	@Override
	public void mouseExited(final MouseEvent e) {
	}

	@Override
	public void mouseDragged(final MouseEvent e) {
	}

	@Override
	public void mouseMoved(final MouseEvent e) {
	}

	@Override
	public void keyTyped(final KeyEvent e) {

	}

	@Override
	public void keyPressed(final KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_SPACE) {
			openEditor();
		}

		// A modifier with Q or W exits the whole application at once.
		if (e.isControlDown() || e.isAltDown() || e.isAltGraphDown() || e.isMetaDown()) {
			if (e.getKeyCode() == KeyEvent.VK_Q) {
				System.exit(0);
			}
			if (e.getKeyCode() == KeyEvent.VK_W) {
				System.exit(0);
			}

		}

	}

	@Override
	public void keyReleased(final KeyEvent e) {
	}

	/**
	 * Sleeps reboot_msec (2000 by default, 0 after restart) and then exits; if interrupted it
	 * prints the trace and exits straight away.
	 */
	@Override
	public void run() {
		// after the delay, exit the application
		try {
			Thread.sleep(Launcher.reboot_msec);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

}
