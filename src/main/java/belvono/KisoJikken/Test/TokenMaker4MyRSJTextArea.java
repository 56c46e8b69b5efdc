/*
 * Switches on the comment and URL rules and colours console lines as ANNOTATION tokens.
 */
package belvono.KisoJikken.Test;

import org.fife.ui.rsyntaxtextarea.Token;

// MyRSJTextArea 用：MyCustom と同じで，コンソールの行は ANNOTATION
public class TokenMaker4MyRSJTextArea extends CommentTokenMaker {
	public TokenMaker4MyRSJTextArea() {
		super(true, true, true, Token.ANNOTATION);
	}
}
