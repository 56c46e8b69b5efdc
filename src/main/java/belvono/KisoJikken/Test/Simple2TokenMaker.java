/*
 * Switches on line and block comments, but not URL words or console-line colouring.
 */
package belvono.KisoJikken.Test;

import org.fife.ui.rsyntaxtextarea.Token;

// // と /* */ /** */ のコメント
public class Simple2TokenMaker extends CommentTokenMaker {
	public Simple2TokenMaker() {
		super(true, true, false, Token.NULL);
	}
}
