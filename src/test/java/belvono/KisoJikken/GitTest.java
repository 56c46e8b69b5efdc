/*
 * Builds a teacher repository and a bare clone of it with JGit, then points App.gitrepos at the
 * bare one. It walks through the start-up clone when ~/NWP/src is missing and a pull of a pushed
 * commit. It then covers the start-up check on a modified tree, where "No" stores a date that
 * silences the next check, and the menu check that stashes the change and restores the committed
 * file. An expired date and the notice dialog come last. Jobs that raise dialogs run on another
 * thread while the test thread answers them.
 */
package belvono.KisoJikken;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import javax.swing.JOptionPane;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;

class GitTest {

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	/**
	 * Stages everything and sets a fixed author and committer, so no git user settings are needed.
	 */
	static void commit(Git git, String message) throws Exception {
		git.add().addFilepattern(".").call();
		git.commit().setMessage(message).setAuthor("t", "t@localhost").setCommitter("t", "t@localhost").call();
	}

	// 答えを出しながら別スレッドで job を走らせ，終わるまで待つ
	static void withAnswers(Callable job, Object... answers) throws Exception {
		// Checked exceptions are wrapped, so done.get rethrows a failed job as an
		// ExecutionException and fails the test.
		CompletableFuture<Void> done = CompletableFuture.runAsync(() -> {
			try {
				job.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The answers go in order, each waiting for the next dialog to show and then close.
		for (Object a : answers) Gui.answer(a);
		done.get();
	}

	/**
	 * A separate interface lets the job throw checked exceptions, which Runnable cannot.
	 */
	interface Callable {
		void call() throws Exception;
	}

	@Test
	void cloneCheckAndPull() throws Exception {
		Gui.launcher();
		File tmp = Files.createTempDirectory("nwp-git").toFile();
		File bare = new File(tmp, "NWP.git");
		File teacher = new File(tmp, "teacher");
		Git t = Git.init().setDirectory(teacher).setInitialBranch("main").call();
		write(new File(teacher, "src/j1/Main.java"), "class Main {}\n");
		commit(t, "first");
		// The bare clone serves as the remote that the student side clones from and the teacher
		// pushes to.
		Git.cloneRepository().setURI(teacher.toURI().toString()).setDirectory(bare).setBare(true).call();
		t.remoteAdd().setName("origin").setUri(new org.eclipse.jgit.transport.URIish(bare.toURI().toURL())).call();

		// start-up NWP check: no ~/NWP/src, "Yes" clones it
		File home = Gui.newHome();
		// The files go before their folders, because File.delete removes only empty directories.
		new File(home, "NWP/src").delete();
		new File(home, "NWP").delete();
		App.gitrepos = bare.getAbsolutePath();
		withAnswers(() -> App.getNWPifnotexist(false), JOptionPane.YES_OPTION);
		File main = new File(home, "NWP/src/j1/Main.java");
		assertTrue(main.exists());
		// The manager works on NWP/src, while the repository itself is opened at NWP when the
		// stash list is read.
		GitManager gm = new GitManager(new File(home, "NWP/src"));

		// git pull
		write(new File(teacher, "src/j2/Two.java"), "class Two {}\n");
		commit(t, "second");
		t.push().setRemote("origin").call();
		gm.pull();
		assertTrue(new File(home, "NWP/src/j2/Two.java").exists());

		// start-up git check on a changed tree: asks, shows git status -s, "No" keeps it quiet for 3 days
		write(main, "class Main { int changed; }\n");
		// The two answers cover the two dialogs this check shows.
		withAnswers(() -> gm.checkClean(true), 0, JOptionPane.NO_OPTION);
		Gui.console("M src/j1/Main.java");
		assertTrue(new ConfigManager(App.userhome).readAndCheckDate());
		gm.checkClean(true);	// no dialog: would wait forever

		// status check from the menu: reset by stash + pull
		withAnswers(() -> gm.checkClean(false), 0, JOptionPane.YES_OPTION, JOptionPane.YES_OPTION, 0);
		assertEquals("class Main {}\n", Files.readString(main.toPath()));
		// The local change survives as a single stash entry.
		assertEquals(1, Git.open(new File(home, "NWP")).stashList().call().size());

		// a saved date in the past has expired
		Files.writeString(new File(home, ".nwp.conf").toPath(), new ConfigManager(null).getDate(-1));
		assertFalse(new ConfigManager(App.userhome).readAndCheckDate());

		// showNotice shows one dialog, which is answered with 0.
		withAnswers(gm::showNotice, 0);
	}
}
