/*
 * Switches on only the rule that colours from "//" to the line's end.
 */
package belvono.KisoJikken.Test;

import org.fife.ui.rsyntaxtextarea.Token;

// // の行コメントだけ
public class SimpleTokenMaker extends CommentTokenMaker {
	public SimpleTokenMaker() {
		super(true, false, false, Token.NULL);
	}
}
