/*
 * Builds a launcher over a temporary home whose NWP/src holds files and a folder created out of
 * name order. It reads labels through the tree's own renderer. The test checks the root label, the
 * name order with folder j1 third, and .class files shown until hideClassFiles is ticked. It also
 * checks that a model on a missing folder reports no children.
 */
package belvono.KisoJikken;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;

class FileTreeTest {

	/**
	 * Renders each child as a leaf row beneath the root (row i + 1) and collects the text of the
	 * returned JLabel.
	 */
	static List<String> labels(JTree tree, Object parent) {
		TreeModel model = tree.getModel();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < model.getChildCount(parent); i++) {
			Object child = model.getChild(parent, i);
			names.add(((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, child, false, false, true, i + 1, false)).getText());
		}
		return names;
	}

	@Test
	void treeShowsNamesInOrderAndHidesClassFiles() throws Exception {
		File src = new File(Gui.newHome(), "NWP/src");
		for (String name : new String[] { "j1/B.java", "j1/B.class", "j1/A.java", "hello.sh", "a.sh" }) {
			new File(src, name).getParentFile().mkdirs();
			new File(src, name).createNewFile();
		}
		// Launcher.theapp is read afterwards, so this newly built launcher is expected to register
		// itself there.
		SwingUtilities.invokeAndWait(() -> new Launcher(new String[0]));
		Launcher app = Launcher.theapp;
		TreeModel model = app.tree.getModel();
		Object root = model.getRoot();
		assertEquals("~/NWP/src", ((JLabel) app.tree.getCellRenderer().getTreeCellRendererComponent(app.tree, root, false, true, false, 0, false)).getText());
		assertEquals(List.of("a.sh", "hello.sh", "j1"), labels(app.tree, root));
		// Index 2 is j1, because "a.sh" and "hello.sh" sort before it.
		File j1 = (File) model.getChild(root, 2);
		assertEquals(List.of("A.java", "B.class", "B.java"), labels(app.tree, j1));

		SwingUtilities.invokeAndWait(() -> app.hideClassFiles.setSelected(true));	// classファイルを非表示にする
		// The model is fetched again instead of reusing model, so the check holds whether ticking
		// the box replaces the model or not.
		assertEquals(List.of("A.java", "B.java"), labels(app.tree, app.tree.getModel().getChild(app.tree.getModel().getRoot(), 2)));

		// The missing folder makes listFiles return null, which the model turns into zero
		// children.
		assertEquals(0, new FileTreeModel(new File(src, "missing"), false).getChildCount(new File(src, "missing")));
	}
}
