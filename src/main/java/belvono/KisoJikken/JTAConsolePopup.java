/*
 * Right-click menu for one console, built fresh on each click; Copy, Submit and Show Diff pass
 * their labels as action commands to the console's actionPerformed, and Copy is offered only when
 * the selection is non-empty.
 */
package belvono.KisoJikken;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class JTAConsolePopup extends JPopupMenu {
	JTAConsole console;

	public JTAConsolePopup(final JTAConsole con) {
		console = con;
		setLightWeightPopupEnabled(true);

		// Has no listener; choosing it just closes the menu.
		JMenuItem mi = new JMenuItem("cancel");
		add(mi);

		addSeparator();

		// Copy
		if (console.getSelectedText() != null &&
			console.getSelectedText().length() > 0) {
			mi = new JMenuItem("Copy");
			add(mi);
			mi.addActionListener(console);

			// separator
			addSeparator();
		}
		// Submit
		mi = new JMenuItem("Submit");
		add(mi);
		mi.addActionListener(console);

		// Show Diff
		mi = new JMenuItem("Show Diff");
		add(mi);
		mi.addActionListener(console);

		// Review
		mi = new JMenuItem("Review");
		add(mi);

	}

	public void showWithFrame(final Component c, final int x, final int y) {
		show(c, x, y);
	}

}
