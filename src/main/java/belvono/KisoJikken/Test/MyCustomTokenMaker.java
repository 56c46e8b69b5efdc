package belvono.KisoJikken.Test;

import org.fife.ui.rsyntaxtextarea.Token;

// コメントと URL，コンソールの行 (== や > で始まる行) は COMMENT_MARKUP
public class MyCustomTokenMaker extends CommentTokenMaker {
	public MyCustomTokenMaker() {
		// Line comments, block comments and URLs on; console lines become COMMENT_MARKUP.
		super(true, true, true, Token.COMMENT_MARKUP);
	}
}
