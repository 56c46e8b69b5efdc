package belvono.KisoJikken;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// シェルスクリプトを実行するパネル
public class ShellScriptPanel extends JPanel implements ActionListener, Runnable{

	JTextArea jta;
	JScrollPane jsp;
	JLabel lbl;
	String script;
	JButton execB;
	volatile Thread thread;			// java Thread
	volatile Process process;

	public ShellScriptPanel(String script){
		setLayout(new BorderLayout());
		this.script = script;
		jta = new JTextArea();
		jta.setEditable(false);
		jsp = new JScrollPane(jta);
		add(jsp);
		lbl = new JLabel(script);
		add(lbl,BorderLayout.NORTH);
		execB = new JButton("Run / Stop");
		execB.addActionListener(this);
		add(execB, BorderLayout.SOUTH);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Same toggle as ScriptRunner: a null thread means idle, otherwise the click kills the
		// running process.
		if(thread == null){
			thread = new Thread(this);
			thread.start();
		}else{	// 実行中ならStopする
			if(process != null) process.destroyForcibly();	// まだ起動前なら run が止める
			thread = null;
		}
	}

	@Override
	public void run() {
		// Processビルダのインスタンス　　スクリプトを実行
		System.out.println(App.userhome + App.nwpsrc + "/" + script);
		// The script path is resolved under the home NWP source directory, and the process also
		// runs with that as its working directory.
		ProcessBuilder processBuilder = new ProcessBuilder("bash", App.userhome + App.nwpsrc + "/" + script);
		// カレントディレクトリ移動してみる
		processBuilder.directory(new File(App.userhome + App.nwpsrc));
		try {
			process = processBuilder.start();
			if(thread != Thread.currentThread()) process.destroyForcibly();	// Stop が先に押された

			// 標準出力の読み取り
			BufferedReader reader = new BufferedReader( new InputStreamReader(process.getInputStream()) );
			String line = null;
			while( (line=reader.readLine()) != null ) {
					// Each line is appended with its line end, from a non-Swing thread.
					jta.append(line + "\n");
			}
			process.waitFor();
		} catch (IOException | InterruptedException e1) {
			e1.printStackTrace();
		}
		System.out.println("======== Exit ========");
		// Reset at the end so the next click starts a fresh run, unless a new run has already begun.
		if(thread == Thread.currentThread()) thread=null;
	}

}
