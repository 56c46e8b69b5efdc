/*
 * Labels the model's root with its toString and every other node with its bare File name, then
 * lets DefaultTreeCellRenderer draw that text.
 */
package belvono.KisoJikken;

import java.awt.Component;
import java.io.File;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

// ルートは MyFile の表示 (~/NWP/src)，それ以外はファイル名だけを表示する
public class MyTreeCellRenderer extends DefaultTreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// The root is matched by identity, so an equal but distinct File object is labelled by its
		// name instead.
		Object text = (value == tree.getModel().getRoot()) ? value.toString() : ((File) value).getName();
		return super.getTreeCellRendererComponent(tree, text, sel, expanded, leaf, row, hasFocus);
	}
}
