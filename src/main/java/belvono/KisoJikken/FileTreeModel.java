/*
 * Presents a folder as a Swing tree model whose nodes are the File objects themselves. Each child
 * query lists the parent again through children, sorting with File's natural order and dropping
 * names ending in ".class" while hideClassFiles is set. Index lookups therefore agree only while
 * the folder's contents stay unchanged between calls. Listener registration and value edits do
 * nothing, so the model never fires change events.
 */
package belvono.KisoJikken;

import java.io.File;
import java.util.Arrays;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

// ファイルツリーのモデル．ノードはFileそのもの（ファイル名順，classファイルは非表示にできる）
public class FileTreeModel implements TreeModel {
	File root;
	boolean hideClassFiles;

	public FileTreeModel(File root, boolean hideClassFiles) {
		this.root = root;
		this.hideClassFiles = hideClassFiles;
	}

	// フォルダの中身を名前順で返す．一覧できないフォルダは空
	File[] children(Object parent) {
		// The flag is read on every listing, so changing it affects the next query without
		// building a new model.
		File[] files = ((File) parent).listFiles(f -> !(hideClassFiles && f.getName().endsWith(".class")));
		// listFiles gives null when the parent is not a readable directory; for example, a missing
		// folder reports zero children instead of throwing.
		if (files == null) return new File[0];
		Arrays.sort(files);
		return files;
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public Object getChild(Object parent, int index) {
		// An index outside the listing throws ArrayIndexOutOfBoundsException.
		return children(parent)[index];
	}

	@Override
	public int getChildCount(Object parent) {
		return children(parent).length;
	}

	@Override
	public boolean isLeaf(Object node) {
		// Any path that is not a directory is a leaf, including one that does not exist.
		return !((File) node).isDirectory();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// Matching uses File.equals, and an unknown child gives -1, as TreeModel expects.
		return Arrays.asList(children(parent)).indexOf(child);
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
	}
}
