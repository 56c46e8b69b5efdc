/*
 * Runs a script from ~/NWP/src through ShellScriptPanel and expects its two output lines. It also
 * checks that ConsoleTest streams ping output, and afterwards destroys any ping processes this JVM
 * started.
 */
package belvono.KisoJikken;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class OtherProgramsTest {

	@Test
	void shellScriptPanelShowsOneLineALine() throws Exception {
		Files.writeString(new File(Gui.newHome(), "NWP/src/two.sh").toPath(), "echo one\necho two\n");
		ShellScriptPanel panel = new ShellScriptPanel("two.sh");
		// Calling the handler directly starts the script without a real button event.
		panel.actionPerformed(null);
		Gui.waitFor(() -> panel.jta.getText().equals("one\ntwo\n"), "two lines in the panel");
	}

	@Test
	void consoleTestStreamsPing() throws Exception {
		ConsoleTest window = new ConsoleTest();
		try {
			Gui.waitFor(() -> window.jta.getText().contains("bytes from"), "ping output");
		} finally {
			// Only ping children of this JVM are destroyed, so the endless ping does not outlive
			// the test.
			ProcessHandle.current().children().filter(p -> p.info().command().orElse("").endsWith("ping"))
				.forEach(ProcessHandle::destroy);
			window.dispose();
		}
	}
}
