package belvono.KisoJikken;

import java.io.File;
import java.io.IOException;

import javax.swing.JButton;

// Runボタン用．スクリプトを実行する
public class ScriptRunner implements Runnable{

	String scriptfile;			// スクリプトファイル実行
	volatile Thread thread;			// スレッド
	volatile Process process;		// プロセス
	JButton runB;

  // cons
  // @param shfile 実行スクリプトファイル名
  // @param rB 表示を Run / Stop に切り替えるボタン
	public ScriptRunner(String shfile, JButton rB) {
		scriptfile = shfile;
		runB = rB;
	}

  // 開始/停止
	public void startstop(){
		// thread doubles as the running flag: null means idle, so a click either starts a run or
		// stops the current one.
		if(thread == null) {
			thread = new Thread(this);
			thread.start();
			runB.setText("Stop");
			return;
		}else{	// 実行中ならStopする
			// process is assigned inside run on the other thread, so a Stop click just after Run
			// can find it still null (or the last run's); run then stops the new process itself.
			if(process != null) process.destroyForcibly();
			// Clearing thread here lets the next click start a new run even before run finishes;
			// run clears it and resets the label only while it is still the current run.
			thread = null;
			runB.setText("Run");
		}
	}

  // 実行部分スレッド
	@Override
	public void run() {
		// Processビルダのインスタンス　　スクリプトを実行
		ProcessBuilder processBuilder = new ProcessBuilder("bash", scriptfile);
		// カレントディレクトリ移動していおく "NWP/src" dir
		processBuilder.directory(new File(App.userhome + App.nwpsrc));
		JTAConsole con = new JTAConsole("(Exec) "+scriptfile);
		con.setMainSrcByFileName(scriptfile);	// メインフレーム入力を指示
		con.Systemoutprintln("=== 実行開始 ===");
		con.Systemoutprintln(CommandRunner.prompt + "cd ~"+App.nwpsrc+"    (注：~ はチルダ記号〜 で，ホームディレクトリを表します)");
		con.Systemoutprintln(CommandRunner.prompt + scriptfile);
		try {
			process = processBuilder.start();
			if(thread != Thread.currentThread()) process.destroyForcibly();	// Stop が先に押された
			// Every started process is recorded in Launcher.allProcs, independently of the Stop
			// button.
			Launcher.allProcs.add(process);	// 起動したプロセスをグローバル領域に保存
			con.startBR(process);	// プロセスの出力をコンソールに流す
			// Blocks this worker thread, not the Swing thread, until the script ends or is killed.
			process.waitFor();
		} catch (IOException | InterruptedException e1) {
			e1.printStackTrace();
		}
		con.Systemoutprintln("=== 終了 === (ALT+Wで閉じる)");
		if(thread == Thread.currentThread()) {	// Stop のあとの新しい Run はそのまま
			thread=null;
			runB.setText("Run");
		}
	}

}
