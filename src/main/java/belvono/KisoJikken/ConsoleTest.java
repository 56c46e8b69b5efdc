/*
 * ConsoleTest is a standalone demo. It opens a window and runs ping localhost on a background
 * thread. Each output line is appended to a text area, which then scrolls to the end.
 */
package belvono.KisoJikken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ConsoleTest extends JFrame implements Runnable {

    JTextArea jta = new JTextArea();
    Thread thread;
    int cnt;

    public ConsoleTest() {
        super("ConsoleTest");
        getContentPane().add(new JScrollPane(jta));
        setSize(500, 200);
        setVisible(true);
        // Closing the window exits the whole JVM.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        thread = new Thread(this);
        thread.start();
    }

    public static void main(String[] arg) {
        new ConsoleTest();
    }

    public void run() {
        ProcessBuilder processBuilder = new ProcessBuilder("ping", "localhost");
    
        try {
            Process process = processBuilder.start();
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream()));
            String line;
            // The loop ends when the child process closes its standard output.
            while ((line = reader.readLine()) != null) {
                jta.append(line+"\n");
                int len = jta.getDocument().getLength();
                // Moving the caret to the end of the document scrolls the view to the newest line.
                jta.setCaretPosition(len);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
}
