package belvono.KisoJikken;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JPopupMenu;
import javax.swing.plaf.FontUIResource;

import org.fife.ui.rsyntaxtextarea.AbstractTokenMakerFactory;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Style;
import org.fife.ui.rsyntaxtextarea.SyntaxScheme;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenMakerFactory;

// メインパネルのTextAreaのために シンタックスハイライトをカスタマイズする
public class MyRSJTextArea extends RSyntaxTextArea {

	AbstractTokenMakerFactory atmf;


  // コンストラクタ
  // 独自のTokenMakerを使って，ハイライトルールをカスタマイズする
	public MyRSJTextArea() {
		String syn = "TokenMaker4MyRSJTextArea";	// TokenMaker4MyRSJTextArea.javaで変更されたトークンメイカ
		atmf = (AbstractTokenMakerFactory)TokenMakerFactory.getDefaultInstance();
		// The mapping key must equal the style name passed to setSyntaxEditingStyle below, and the
		// class name must resolve to the TokenMaker in the Test package, or the text area falls
		// back to no highlighting.
		atmf.putMapping(syn, "belvono.KisoJikken.Test." + syn);
		setSyntaxEditingStyle(syn);
    setFont(new FontUIResource("sansserif",Font.PLAIN,14) ) ;	// フォント
		SyntaxScheme scheme = this.getSyntaxScheme();
    Style baseStyle = new Style(Color.black);
		// Every default token type is reset to the black base style before the comment styles below
		// override chosen types; the overrides must come after this loop or they are wiped.
		for (int i=0; i<Token.DEFAULT_NUM_TOKEN_TYPES; ++i)	// 全トークンタイプを黒の基本スタイルにする
			scheme.setStyle(i, baseStyle);

    Style commentStyle = new Style(
                         new Color(0, 128, 0), // green
                         new Color(255, 255, 102),
                         new Font("SansSerif", Font.ITALIC, 14)
                       );
    Style commentStyle2 = new Style(
                         new Color(0, 128, 0),
                         new Color(204, 255, 255),
                         new Font("SansSerif", Font.ITALIC, 14)
                       );
    Style commentStyle3 = new Style(
                         new Color(204, 0, 204),
                         new Color(255, 204, 255),
                         new Font("SansSerif", Font.ITALIC, 14)
                       );
    Style commentStyle4 = new Style(
                         new Color(51, 136, 204),
                         new Color(238, 238, 238),
                         new Font("SansSerif", Font.PLAIN, 14)
                       );

		// COMMENT_EOL, COMMENT_KEYWORD and COMMENT_MARKUP share one green-on-yellow italic style; each
		// type must be a default one so it was first covered by the base loop.
		int[] comlist = { Token.COMMENT_EOL, Token.COMMENT_KEYWORD, Token.COMMENT_MARKUP };
		for (int c : comlist) scheme.setStyle(c, commentStyle);

		int[] comlist2 = { Token.COMMENT_MULTILINE };
		for (int c : comlist2) scheme.setStyle(c, commentStyle2);

		int[] comlist3 = { Token.COMMENT_DOCUMENTATION };
		for (int c : comlist3) scheme.setStyle(c, commentStyle3);

		// ANNOTATION gets a plain blue-on-grey style, the only non-italic override.
		int[] comlist4 = { Token.ANNOTATION };
		for (int c : comlist4) scheme.setStyle(c, commentStyle4);

    // The scheme is set back after editing so the text area repaints with the new styles.
    this.setSyntaxScheme(scheme);
		this.setHighlightCurrentLine(false);	// 現在行ハイライト無効

    this.setCodeFoldingEnabled(true) ;	// コード折りたたみを有効にする
	}

  // 右クリックメニュー？を無効化する
	@Override
	protected JPopupMenu createPopupMenu() {
		// Returning null leaves the text area with no right-click menu; configurePopupMenu is
		// emptied to match, since there is no menu to configure.
		return null;
	}
  @Override
	protected void configurePopupMenu(JPopupMenu popup) {}
};
