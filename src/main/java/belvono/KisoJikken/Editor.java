/*
 * Editor is one editing window per file, built on RSyntaxTextArea, and it loads the file as UTF-8.
 * The toolbar depends on the extension. A .java file gets Java highlighting, Save, Compile and
 * Exec, plus an argument field. A .sh file gets shell highlighting, Save and a Run/Stop button
 * driving a ScriptRunner. A .class file is read-only and has no Save button. Any other file gets
 * only Save. Typing enables Save and a successful save disables it again, while a modifier key
 * plus S saves and a modifier key plus W hides the window.
 */
package belvono.KisoJikken;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.FontUIResource;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

public class Editor extends JFrame implements ActionListener , KeyListener {
    /**
     * This is set at the end of each constructor, so it refers to the most recently built editor.
     */
    static Editor lastOpened;
    File file;
    RSyntaxTextArea textArea;
    JPanel topP;
    JSlider fontSizeJS;
    JButton saveB;
    JButton runB, compileB, execB;
    JTextField comlineOption;
    ScriptRunner runner;

    public Editor(File f){
        file = f;
        textArea = new RSyntaxTextArea(20, 40);
        textArea.setFont(new FontUIResource("sansserif", Font.PLAIN, 16));
        getContentPane().add(new RTextScrollPane(textArea));
        textArea.addKeyListener(this);
        // The home-directory prefix is shown as ~, matched through the regex-escaped home path.
        try { setTitle( file.getCanonicalPath().replaceAll(App.userhome_escaped, "~")); } catch (IOException e) {
            e.printStackTrace();
        }

        setSize(new Dimension(800, 400));
        setLocationRelativeTo(Launcher.theapp);
        // The window is placed to the right of the launcher, 40 pixels further down for each entry
        // in file2editor; Launcher.theapp must be non-null here.
        setLocation(Launcher.theapp.getWidth(), Launcher.theapp.file2editor.size() *40);
        // Closing only hides the frame, so its text and state survive.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        load();

        topP = new JPanel(); 
        topP.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 2));
        topP.add(new JLabel("size:"));
        // The slider covers sizes 10 to 50 and starts at 16, matching the initial font.
        fontSizeJS = new JSlider(10, 50, 16);
        topP.add(fontSizeJS);
        fontSizeJS.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                int size =((JSlider) e.getSource()).getValue();
                textArea.setFont(new FontUIResource("sansserif", Font.PLAIN, size));
            }
        });

        saveB = new JButton("Save");
        saveB.addActionListener(this);
        // Save stays disabled until keyTyped sees a keystroke.
        saveB.setEnabled(false);
        if(file.getName().endsWith(".java")){
            textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JAVA);
            textArea.setCodeFoldingEnabled(true);
            topP.add(saveB);
        } else
        if(file.getName().endsWith(".sh")) {
            textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_UNIX_SHELL);
            topP.add(saveB);
        } else if(file.getName().endsWith(".class")) {
            // A .class file is shown read-only and gets no Save button.
            textArea.setEditable(false);
        } else {
            topP.add(saveB);
        }

        JButton loadB = new JButton("Reload"); loadB.addActionListener(this); topP.add(loadB);

        // Which buttons appear depends on the style set above; files with other extensions keep
        // the default style and get neither set.
        if(textArea.getSyntaxEditingStyle() == SyntaxConstants.SYNTAX_STYLE_UNIX_SHELL) {
            runB = new JButton("Run"); runB.addActionListener(this); topP.add(runB); 
            runner = new ScriptRunner(file.getAbsolutePath(), runB);
        } else 
        if(textArea.getSyntaxEditingStyle() == SyntaxConstants.SYNTAX_STYLE_JAVA) {
            compileB = new JButton("Compile"); execB = new JButton("Exec"); 
            compileB.addActionListener(this); execB.addActionListener(this);
            topP.add(compileB); topP.add(execB);
            // The gray text is a placeholder; it is cleared on focus and restored when the field
            // is left empty.
            comlineOption = new JTextField("arg1 arg2 ...", 15);
            comlineOption.setForeground(Color.GRAY);
            comlineOption.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    if(comlineOption.getText().equals("arg1 arg2 ...")){
                        comlineOption.setText("");
                        comlineOption.setForeground(Color.BLACK);
                    }
                }
                public void focusLost(FocusEvent e) { 
                    if(comlineOption.getText().isEmpty()) {
                        comlineOption.setForeground(Color.GRAY);
                        comlineOption.setText("arg1 arg2 ...");
                    }
                }
            });
            topP.add(comlineOption);
        }

        getContentPane().add(topP, BorderLayout.NORTH);

        // Showing the window is deferred to the event thread, and the caret is moved back to the
        // top after the loaded text.
        SwingUtilities.invokeLater(() -> {
            setVisible(true);
            textArea.requestFocus();
            textArea.setCaretPosition(0);
        });

        lastOpened = this;
    }

    /**
     * Each line is rebuilt with "\n", so CRLF endings become LF and the last line always ends with
     * a newline.
     */
    public static String loadFile(File f) {
        InputStream is = null;
        try { is = new FileInputStream(f); } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";  // 読めないファイルは空として表示する
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public void load(){
        textArea.setText(loadFile(file));
    }

    public void save(){
        String src = textArea.getText();
        PrintWriter out = null;
        try {
            // Writing overwrites the file as UTF-8.
            out = new PrintWriter(file.getAbsolutePath(), "UTF-8");
            out.println(src);
            out.flush(); 
        } catch (FileNotFoundException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return;  // 保存できなかったので Save ボタンはそのまま
        } finally {
            if(out != null) out.close();
        }
        System.out.println("保存しました");
        // Save is disabled only after the write succeeds.
        saveB.setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Actions are matched on the button label. The Run button is relabeled Stop, so its next
        // click reaches the Stop branch, and both branches toggle the runner.
        if(e.getActionCommand().equals("Save")) save();
        else
        if(e.getActionCommand().equals("Reload")) {
            load();
        } else 
        if(e.getActionCommand().equals("Run")) {
            runner.startstop();
            runB.setText("Stop");
        }
        else  
        if(e.getActionCommand().equals("Stop")) {
            runner.startstop();
            runB.setText("Run");
        }
        else 
        if(e.getActionCommand().equals("Compile")) {
            new JCompiler(file.getAbsolutePath());
        } 
        else 
        if(e.getActionCommand().equals("Exec")) {
            // The field's current text, the placeholder included if never edited, is passed to
            // JExecutor.
            new JExecutor(file.getAbsolutePath(), comlineOption.getText());
        } 
    }

    @Override
    public void keyTyped(KeyEvent e) {
        saveB.setEnabled(true);
        
    }

    @Override
    public void keyPressed(KeyEvent e) {
       
        // Ctrl, Alt, AltGr and Meta all act as the modifier, so Cmd+S also saves on macOS.
        if(e.isControlDown() || e.isAltDown() || e.isAltGraphDown() || e.isMetaDown()) {
            if(e.getKeyCode() == KeyEvent.VK_S && textArea.isEditable()){  // .class は保存しない
                save();
            }
            if(e.getKeyCode() == KeyEvent.VK_W){
                // The window is only hidden, matching the close-button behavior.
                setVisible(false);
            }
        }
    }
    @Override
    public void keyReleased(KeyEvent e) {
    }

}
