/*
 * A Swing console window shows a child process's output line by line and sends typed lines back to
 * its standard input. startBR takes the process, reads its stdout on the calling thread until the
 * stream ends, waits for the exit and then prints an end marker. Each line passes through
 * Systemoutprintln, which records it in originalContent and appends it to the text area on the
 * EDT. Enter sends the text area's last line to the process; closing the window, or a modifier
 * with D or W, forcibly destroys the process and drops the console from the shared winStack. The
 * popup's Show Diff and Submit actions compare the recorded output with the edited buffer.
 */
package belvono.KisoJikken;

import com.github.difflib.text.DiffRow;
import com.github.difflib.text.DiffRowGenerator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.fife.ui.rtextarea.RTextScrollPane;

public class JTAConsole extends MyRSJTextArea
	implements Runnable, WindowListener, KeyListener, MouseListener, ActionListener {
	/**
	 * Every open console, in opening order; the top entry is used to place the next window to its
	 * right, and stopProcess walks it to close the consoles of the processes it stops.
	 */
	static Stack<JTAConsole> winStack = new Stack<JTAConsole>();
	JFrame frame;
	/**
	 * Child process shown here; set by startBR, destroyed by destroyProcess and matched by
	 * Launcher.stopProcess when it closes consoles.
	 */
	Process process;
	Thread thread;
	InputStream instream;
	InputStreamReader isreader;
	BufferedReader reader;
	/**
	 * The process's stdin: sendLastLine writes to it and destroyProcess closes it.
	 */
	OutputStream outstream;
	StringBuffer originalContent;	// appended by the reader thread, read by Submit and Show Diff
	/**
	 * Source text attached to a submission when not null; filled by setMainSrcByFileName.
	 */
	String mainSrc;

	public JTAConsole(final String title) {
		this(title, 200);
	}

	/**
	 * The frame is 500px wide with the given height; it is made visible later, on the EDT, after
	 * this console is pushed onto winStack.
	 */
	public JTAConsole(final String title, final int win_height) {
		frame = new JFrame(title);

		frame.getContentPane().add(new RTextScrollPane(this));
		frame.setSize(500, win_height);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(this);

		// New consoles cascade 470px right of the last visible console (the frame is 500 wide, so
		// they overlap by 30px); the first console instead sits just below the most recently
		// opened editor while that editor is showing.
		if (winStack.size() > 0) {
			final JTAConsole last = winStack.peek();
			if (last.isVisible()) {
				final Point lastFrameP = last.frame.getLocationOnScreen(); // 実LocationOnScreen
				frame.setLocation(lastFrameP.x + 470, lastFrameP.y);
			}
		} else if (Editor.lastOpened != null && Editor.lastOpened.isShowing()) {
			final Point lastEditorP = Editor.lastOpened.getLocationOnScreen();
			final Dimension lastEditorD = Editor.lastOpened.getSize();
			frame.setLocation(lastEditorP.x, lastEditorP.y + lastEditorD.height);
		}

		addKeyListener(this);
		addMouseListener(this);
		// Pushed after placement, so the peek above sees the previous console rather than this
		// one.
		winStack.push(this);

		originalContent = new StringBuffer();

		// show the window on the EDT
		SwingUtilities.invokeLater(() -> frame.setVisible(true));
	}

	/**
	 * Appends one line both to the visible text and to the original-output record; keeps the caret
	 * at the end unless the user has a selection, so a selection is not lost while output streams
	 * in. The text area is changed on the EDT: its tokens are shared with painting and key actions.
	 */
	public void Systemoutprintln(final String s) {
		originalContent.append(s + "\n");
		SwingUtilities.invokeLater(() -> {
			append(s + "\n"); // NOTE: using append() instead of setText()

			// Scroll JTextArea to bottom
			final int len = getDocument().getLength();
			if (getSelectedText() == null) {
				setCaretPosition(len);
			}
		});
	}

	/**
	 * Blocks until the process closes its output and exits; on the EDT every queued append would
	 * wait until then, so callers run it on another thread.
	 */
	public void startBR(final Process proc) {
		process = proc;
		try {
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream(), "UTF-8"));
		} catch (final UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Stored before the read loop, so Enter can feed input while output is still being read.
		outstream = process.getOutputStream();

		try {
			String line;
			// 入力ストリームreadLine()\n まで読み込み。nullなら閉じている
			while ((line = reader.readLine()) != null) {
				Systemoutprintln(line);
			}

			// プロセスの終了を待つ
			process.waitFor();
		} catch (final IOException | InterruptedException e) {
			System.out.print(e.getClass().getCanonicalName() + " : ");
			System.out.println(e.getLocalizedMessage());
		}
		// The marker also goes into originalContent, so it shows up in diffs and submissions.
		Systemoutprintln("=== end ===");
	}

	/**
	 * Reads the same reader as startBR but does not wait for the exit; reader must already be set,
	 * as it is not created here.
	 */
	@Override
	public void run() {
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				Systemoutprintln(line);
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		Systemoutprintln("=== end ===");

	}

	@Override
	public void windowOpened(final WindowEvent e) {
	}

	/**
	 * A failure while closing the streams is printed and the forcible kill still runs.
	 */
	private void destroyProcess() {
		try {
			if (outstream != null) {
				outstream.close();
			}
			if (instream != null) {
				instream.close();
			}
		} catch (final IOException e1) {
			e1.printStackTrace();
		}
		process.destroyForcibly();
	}

	/**
	 * Also called directly with a null event by keyPressed and Launcher.stopProcess.
	 * destroyForcibly does not wait, so a process still alive at the check below stays in
	 * Launcher.allProcs.
	 */
	@Override
	public void windowClosing(final WindowEvent e) {
		destroyProcess();
		winStack.remove(this);
		setVisible(false);

		if (!process.isAlive()) {
			Launcher.allProcs.remove(process);
		}
	}

	@Override
	public void windowClosed(final WindowEvent e) {
	}

	@Override
	public void windowIconified(final WindowEvent e) {
	}

	@Override
	public void windowDeiconified(final WindowEvent e) {
	}

	@Override
	public void windowActivated(final WindowEvent e) {
	}

	@Override
	public void windowDeactivated(final WindowEvent e) {
	}

	@Override
	public void keyTyped(final KeyEvent e) {

	}

	@Override
	public void keyPressed(final KeyEvent e) {
		// Key listeners run before the text area inserts the newline, so the last document line is
		// still the one just typed.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			sendLastLine();
		}
		// log modifier + letter key combinations
		if (e.getKeyCode() > 64 && e.getKeyCode() < 96) {
			if (e.isControlDown()) {
				System.out.print("CTRL+");
				System.out.println(KeyEvent.getKeyText(e.getKeyCode()));
			}

			if (e.isAltDown()) {
				System.out.print("ALT+");
				System.out.println(KeyEvent.getKeyText(e.getKeyCode()));
			}

			if (e.isAltGraphDown()) {
				System.out.print("AltGraph+");
				System.out.println(KeyEvent.getKeyText(e.getKeyCode()));
			}

			if (e.isMetaDown()) {
				System.out.print("META+");
				System.out.println(KeyEvent.getKeyText(e.getKeyCode()));
			}

		}
		// With a modifier, C copies a selection or, with no selection, kills the process; D or W
		// closes the console the same way Launcher.stopProcess does.
		if (e.isControlDown() || e.isAltDown() || e.isAltGraphDown() || e.isMetaDown()) {
			if (e.getKeyCode() == KeyEvent.VK_C) {
				if (getSelectedText() != null) {
					final Toolkit kit = Toolkit.getDefaultToolkit();//クリップボードを取得
					final Clipboard clip = kit.getSystemClipboard();
					final StringSelection ss = new StringSelection(getSelectedText());
					clip.setContents(ss, ss);
					System.out.println("選択範囲をコピーしました");
				} else {
					destroyProcess();
				}
			}

			if (e.getKeyCode() == KeyEvent.VK_D || e.getKeyCode() == KeyEvent.VK_W) {
				windowClosing(null);
				frame.dispose();

			}

		}

	}

	/**
	 * Sends the document's last line, not the caret's line. Output lines always end in a newline,
	 * so after the text "Input:\n" the user types 42 on the empty last line and "42\n" is written.
	 * getBytes() uses the platform default charset.
	 */
	private void sendLastLine() {
		try {
			final int start = getLineStartOffset(getLineCount() - 1);
			final int end = getLineEndOffset(getLineCount() - 1);
			final String lastLineText = getText(start, end - start) + "\n";
			outstream.write(lastLineText.getBytes());
			outstream.flush();
		} catch (BadLocationException | IOException e) {
			System.out.println(e.getLocalizedMessage());
		}
	}

	@Override
	public void keyReleased(final KeyEvent e) {

	}

	/**
	 * A new popup is built on each right-click, so whether Copy appears depends on the selection
	 * at that moment.
	 */
	@Override
	public void mouseClicked(final MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			final JTAConsolePopup popupMenu = new JTAConsolePopup(this);
			popupMenu.show(this, e.getX(), e.getY());
		}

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
	public void actionPerformed(final ActionEvent e) {

		if (e.getActionCommand().equals("Copy")) {
			final Toolkit kit = Toolkit.getDefaultToolkit();//クリップボードを取得
			final Clipboard clip = kit.getSystemClipboard();
			final StringSelection ss = new StringSelection(getSelectedText());
			clip.setContents(ss, ss);
		} else if (e.getActionCommand().equals("Show Diff")) {
			// Both texts are split on "\n"; split drops trailing empty strings, so a final newline
			// adds no extra row.
			final String orig = originalContent.toString();
			final String buffer = this.getText();
			final List<String> origList = Arrays.asList(orig.split("\n"));
			final List<String> bufList = Arrays.asList(buffer.split("\n"));

			// Words are compared inside changed lines, deletions are wrapped in "~" and insertions
			// in "**": changing "a b" to "a c" prints the row |a ~b~|a **c**| under a
			// Markdown-style header.
			final DiffRowGenerator generator = DiffRowGenerator
				.create()
				.showInlineDiffs(true)
				.inlineDiffByWord(true)
				.oldTag(f -> "~")
				.newTag(f -> "**")
				.build();

			final List<DiffRow> rows = generator.generateDiffRows(origList, bufList);
			System.out.println("|original|new|");
			System.out.println("|--------|---|");
			for (final DiffRow row : rows) {
				System.out.println("|" + row.getOldLine() + "|" + row.getNewLine() + "|");
			}
		} else if (e.getActionCommand().equals("Submit")) {
			// get student ID
			if (SendJsonData.studentID == null) {
				// The ID is kept in a static field, so it is asked for once per run; cancelling
				// leaves it null, the submission still goes ahead and the next Submit asks again.
				final String s = JOptionPane.showInputDialog(
					this,
					"お手数ですが、学生番号を入力してください（例：21A5999）"
				);
				if (s != null) {
					SendJsonData.studentID = s.trim();
				}
			}

			final String orig = originalContent.toString();
			final String buffer = this.getText();
			final SendJsonData sjd = new SendJsonData(orig, buffer);
			if (mainSrc != null) {
				sjd.setMainSrc(mainSrc);
			}
			// The pretty-printed JSON of the recorded output, the edited buffer and the optional
			// source is posted, and the server's reply is shown in a dialog.
			final Gson gson = new GsonBuilder().setPrettyPrinting().create();
			final String json = gson.toJson(sjd);
			final PostHTTP postHttp = new PostHTTP(json);
			try {
				JOptionPane.showMessageDialog(
					this,
					postHttp.execute()
				);

			} catch (final IOException e1) {
				e1.printStackTrace();
				JOptionPane.showMessageDialog(this, "提出に失敗しました。\n\n" + e1);
			}

		}

	}

	/**
	 * Reads the file through Editor.loadFile and keeps its text for the next Submit.
	 */
	public void setMainSrcByFileName(final String absolutePath) {
		final File f = new File(absolutePath);
		mainSrc = Editor.loadFile(f);
	}
}
