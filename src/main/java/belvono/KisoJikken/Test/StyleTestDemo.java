/*
 * Opens a demo window for trying syntax styles. Five style names are mapped under a "text/" prefix
 * to token maker classes, the editor starts with the first, and one button per name switches
 * between them. Each comment token type gets its own background so the kinds are told apart. Load
 * reads a bundled Hello.java into the editor, Save prints the text to standard output, and Exec
 * compiles the text in memory and prints the new object's toString.
 */
package belvono.KisoJikken.Test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.fife.ui.rsyntaxtextarea.AbstractTokenMakerFactory;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxScheme;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenMakerFactory;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.mdkt.compiler.InMemoryJavaCompiler;

// テストクラス
// RSyntaxTextAreaと独自TokenMakerのスタイル表示demo
public class StyleTestDemo extends JFrame {

  RSyntaxTextArea textArea;
	AbstractTokenMakerFactory atmf;

  public StyleTestDemo() {

    JPanel contentPane = new JPanel(new BorderLayout());
		this.textArea = new RSyntaxTextArea();
		String syntaxis[] = new String[] {"Simple2", "Simple", "MyCustom", "PlainText", "WordTest"};
		atmf = (AbstractTokenMakerFactory)TokenMakerFactory.getDefaultInstance();
		for (String syn : syntaxis) {
			// Each name N maps "text/N" to class belvono.KisoJikken.Test.NTokenMaker, so "Simple"
			// maps to SimpleTokenMaker.
			atmf.putMapping("text/"+syn, "belvono.KisoJikken.Test." + syn + "TokenMaker" );
		}

		textArea.setSyntaxEditingStyle("text/"+syntaxis[0]);

		textArea.setHighlightCurrentLine(false);
		SyntaxScheme scheme = textArea.getSyntaxScheme();
		// These edit the Style objects of the area's current scheme in place, giving each comment
		// token type a distinct background.
		scheme.getStyle(Token.COMMENT_EOL).background=Color.cyan;
		scheme.getStyle(Token.COMMENT_DOCUMENTATION).background=Color.cyan.brighter();
		scheme.getStyle(Token.COMMENT_KEYWORD).background=Color.green;
		scheme.getStyle(Token.COMMENT_MARKUP).background=Color.gray;
		scheme.getStyle(Token.COMMENT_MULTILINE).background=Color.yellow;

	  // Sample text mixes end-of-line, documentation and multi-line comments with console-like
	  // lines to exercise the token makers.
	  textArea.setText("initial text"+ " /*.java \n"
				+"comment // com\n"
				+ "  https://www.lab.example/ \n "
				+ "aaa /** asdf\n"
				+ " aaa \n"
				+ " */ \n aaa /* asdf\n aaa "
				+ "\n */  \n"
				+ "== コンパイル開始 ==\n"
				+ "> cd ~/NWP/src\n"
				+ "> javac -encoding UTF-8 j1/*.java\n"
				+ "==== end ===\n"
				+ "=== コンパイル終了 == (ALT+Wで閉じる)\n"
			);
		textArea.revalidate();

		textArea.setCodeFoldingEnabled(true) ;

		// フォント設定
		textArea.setFont(new FontUIResource("sansserif",Font.PLAIN,20) ) ;

  	contentPane.add(new RTextScrollPane(textArea, false));
  	setContentPane(contentPane);
  	setTitle("MySyntax Demo");
  	setDefaultCloseOperation(EXIT_ON_CLOSE);
		// ボタンとかも乗せてみてる
		JPanel north = new JPanel();
		JButton loadB = new JButton("Load");
		loadB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
	      // The leading slash looks up Hello.java at the classpath root; each line read is
	      // re-joined with "\n", so the loaded text ends with a newline.
	      InputStream is = this.getClass().getResourceAsStream("/Hello.java");
		    BufferedReader br = new BufferedReader(new InputStreamReader(is));
		    StringBuilder sb = new StringBuilder();
		    String line;
		    try {
		      while ((line = br.readLine()) != null) {
		        sb.append(line + "\n");
		      }
		      br.close();
		    } catch (IOException e1) {
		      e1.printStackTrace();
		    }
		    textArea.setText(sb.toString());
			}
		});
		north.add(loadB);

		JButton saveB = new JButton("Save");
		saveB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		    System.out.println(textArea.getText());
			}
		});
		north.add(saveB);

		JButton execB = new JButton("Exec");
		execB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The whole editor text is compiled as a class named Hello and built with its
					// no-argument constructor; any compile or construction error lands in the
					// catch and is printed.
					Class<?> helloClass = InMemoryJavaCompiler.newInstance().compile("Hello", textArea.getText());
		      System.out.println(helloClass.getName());
		      System.out.println(helloClass.getDeclaredConstructor().newInstance().toString());
		    } catch (Exception e1) {
		      e1.printStackTrace();
		    }
			}
		});
		north.add(execB);

		for (String syn: syntaxis) {
			JButton styleB = new JButton(syn);
			// Each button captures its own loop name, so a click switches the editor to that
			// name's token maker.
			styleB.addActionListener( e -> textArea.setSyntaxEditingStyle("text/"+syn) );
			north.add(styleB);
		}

    add(north,BorderLayout.NORTH);

  	pack();
  	setLocationRelativeTo(null);
  }

  public static void main(String[] args) {
  	// The frame is built and shown on the Swing event thread; if the system look and feel cannot
  	// be set, the exception is ignored and the default stays.
  	SwingUtilities.invokeLater(() -> {
  		try { // 一応システムに適用
  			String laf = UIManager.getSystemLookAndFeelClassName();
  			UIManager.setLookAndFeel(laf);
  		} catch (Exception e) { }
  		new StyleTestDemo().setVisible(true);
  	});
  }
}
