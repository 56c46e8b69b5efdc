package belvono.KisoJikken.Test;

import org.fife.ui.rsyntaxtextarea.Token;

// 空白で区切った語のうち URL だけ
public class WordTestTokenMaker extends CommentTokenMaker {
	public WordTestTokenMaker() {
		// Only the URL rule: URLs become COMMENT_KEYWORD, everything else plain words.
		super(false, false, true, Token.NULL);
	}
}
