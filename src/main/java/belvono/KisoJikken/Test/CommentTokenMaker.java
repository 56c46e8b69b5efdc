/*
 * Splits one line of text into RSyntaxTextArea tokens with a hand-written scan, and each subclass
 * only switches rules on through the constructor. A block comment still open at the end of a line
 * is emitted as the line's last token with no null terminator. RSyntaxTextArea passes the type of
 * that token to the next line as initialTokenType, which is how a comment continues across lines.
 * When the console rule is on and no comment is open, a line starting with "==" or the prompt
 * becomes a single token. Text between matched rules is split by plain into whitespace and word
 * runs.
 */
package belvono.KisoJikken.Test;

import javax.swing.text.Segment;

import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenMakerBase;

import belvono.KisoJikken.CommandRunner;

// コンソール出力に書き込まれたコメントを色分けする TokenMaker の共通部分（手書きの走査）
// 各 TokenMaker は，どの規則を使うかを選ぶだけ
public abstract class CommentTokenMaker extends TokenMakerBase {
	boolean lineComment;	// "//" から行末まで → COMMENT_EOL
	boolean blockComment;	// "/* */" → COMMENT_MULTILINE, "/** */" → COMMENT_DOCUMENTATION（行をまたぐ）
	boolean url;	// http:// か https:// で始まる語 → COMMENT_KEYWORD
	/**
	 * Token.NULL switches the console-line rule off.
	 */
	int consoleLineType;	// "==" かプロンプトで始まる行全体の型（NULL なら規則なし）

	protected CommentTokenMaker(boolean lineComment, boolean blockComment, boolean url, int consoleLineType) {
		this.lineComment = lineComment;
		this.blockComment = blockComment;
		this.url = url;
		this.consoleLineType = consoleLineType;
	}

	@Override
	public Token getTokenList(Segment text, int initialTokenType, int startOffset) {
		resetTokenList();
		char[] a = text.array;
		int end = text.offset + text.count;
		// Example: with text.offset 10 and startOffset 250, shift is 240, so array index 13
		// becomes document offset 253.
		int shift = startOffset - text.offset;	// 配列の添字 → 文書中の位置
		// 前の行から続くのはブロックコメントだけ
		int type = (initialTokenType == Token.COMMENT_MULTILINE || initialTokenType == Token.COMMENT_DOCUMENTATION)
				? initialTokenType : Token.NULL;
		String line = text.toString();
		// The check is skipped while a comment continues, so a banner line inside an open comment
		// is coloured as comment.
		if (type == Token.NULL && consoleLineType != Token.NULL
				&& (line.startsWith("==") || line.startsWith(CommandRunner.prompt))) {
			addToken(a, text.offset, end - 1, consoleLineType, startOffset);
			// The null token ends the line closed, so the next line starts outside any comment.
			addNullToken();
			return firstToken;
		}
		// start is the first array index not yet emitted as a token.
		int start = text.offset;
		for (int i = text.offset; i < end; i++) {
			if (type != Token.NULL) {	// コメントの中：*/ で閉じる
				if (at(a, i, end, "*/")) {
					addToken(a, start, i + 1, type, shift + start);
					type = Token.NULL;
					start = ++i + 1;
				}
			} else if (lineComment && at(a, i, end, "//")) {
				plain(a, start, i, shift);
				addToken(a, i, end - 1, Token.COMMENT_EOL, shift + i);
				// start = end leaves nothing for the plain call after the loop.
				start = end;
				break;
			} else if (blockComment && at(a, i, end, "/*")) {
				plain(a, start, i, shift);
				type = at(a, i, end, "/**") ? Token.COMMENT_DOCUMENTATION : Token.COMMENT_MULTILINE;
				start = i++;
			} else if (url && (i == text.offset || Character.isWhitespace(a[i - 1]))
					&& (at(a, i, end, "http://") || at(a, i, end, "https://"))) {
				plain(a, start, i, shift);
				start = i;
				while (i + 1 < end && !Character.isWhitespace(a[i + 1])) i++;
				addToken(a, start, i, Token.COMMENT_KEYWORD, shift + start);
				start = i + 1;
			}
		}
		// No null token is added here, so the open comment's type carries over to the next line.
		if (type != Token.NULL) {
			addToken(a, start, end - 1, type, shift + start);	// 次の行へ続くコメント
		} else {
			plain(a, start, end, shift);
			addNullToken();
		}
		return firstToken;
	}

	// 規則にかからない部分を，空白と語に分けて普通の字句にする
	void plain(char[] a, int from, int to, int shift) {
		// Runs alternate by whitespace; for example, "ab  c" gives IDENTIFIER "ab", WHITESPACE "
		// " and IDENTIFIER "c" (addToken takes inclusive end indexes).
		while (from < to) {
			boolean space = Character.isWhitespace(a[from]);
			int j = from;
			while (j < to && Character.isWhitespace(a[j]) == space) j++;
			addToken(a, from, j - 1, space ? Token.WHITESPACE : Token.IDENTIFIER, shift + from);
			from = j;
		}
	}

	static boolean at(char[] a, int i, int end, String s) {
		// The length check comes first, so the comparison never reads past the end of the line.
		return i + s.length() <= end && new String(a, i, s.length()).equals(s);
	}
}
