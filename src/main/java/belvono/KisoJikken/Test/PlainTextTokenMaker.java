/*
 * Switches every rule off, so lines split only into whitespace and word tokens.
 */
package belvono.KisoJikken.Test;

import org.fife.ui.rsyntaxtextarea.Token;

// 規則なし（色分けしない）
public class PlainTextTokenMaker extends CommentTokenMaker {
	public PlainTextTokenMaker() {
		super(false, false, false, Token.NULL);
	}
}
