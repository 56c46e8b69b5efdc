/*
 * Compiles every Java source of one package in a background thread, taking as the package the
 * directory that follows "src" in the edited file's path. The constructor extracts the names and
 * then starts the thread. run echoes the javac command into a new JTAConsole, registers the
 * process in Launcher.allProcs, streams its merged output there and waits for it to exit.
 */
package belvono.KisoJikken;

import java.io.File;
import java.io.IOException;

/**
 * javaファイルのコンパイルを担当するクラス. 
 *
 */
public class JCompiler implements Runnable {
	Thread thread;
	Process process;
	String absolutePath; //編集中ファイルのフルパス . パッケージ名とファイル名を取り出すのに使う
	String pkgname; //パッケージ名
	String javafname; //javaファイル名
	/**
	 * コンパイルの対象となるファイルの絶対パスをパラメータとして起動する
	 * @param path : 編集中ファイルのフルパス
	 */
	public JCompiler(String path) {
		absolutePath = path;
		thread = new Thread(this); //JCompilerがRunnableを実装しているので，スレッドとして走らせる
		String[] ary;
		/** 
		 * パッケージ名とファイル名を絶対パスから取り出す
		 */
		if(File.separator.equals("\\")){
			// split takes a regex, so the backslash is escaped twice.
			ary = absolutePath.split("\\\\"); //windows
		} else {
			 ary = absolutePath.split(File.separator); //mac/linux
		}
		for(int i = 0 ; i < ary.length ; i++) {
			// /home/u/NWP/src/j1/Hello.java gives pkgname j1 and javafname Hello.java; without a
			// "src" element both stay null, and fewer than two elements after it throws
			// ArrayIndexOutOfBoundsException.
			if(ary[i].equals("src")) {
				pkgname = ary[i+1];
				javafname = ary[i+2];
				break;
			}
		}
		
		// Started last so that run sees the parsed fields.
		thread.start(); //javaプログラムのコンパイルを開始する
	}
	
	/**
	 * コンパイルを実行するrunメソッド。
	 * 
	 */
	@Override
	public void run() {
		//コマンド行
		ProcessBuilder processBuilder = new ProcessBuilder("bash" ,"-c", "javac -encoding UTF-8 "+ pkgname +"/*.java"); //Windows以外の場合
		// Without bash, the *.java wildcard reaches javac unexpanded.
		if(App.isWindows) processBuilder = new ProcessBuilder("javac","-encoding","UTF-8", pkgname+"/*.java"); //Windowsの場合
		processBuilder.redirectErrorStream(true); //標準出力とエラー出力を統合
		JTAConsole con = new JTAConsole("(Compile) javac "+pkgname+"/*.java");
		con.setMainSrcByFileName(absolutePath); //コンソールウィンドウの出力を編集中ファイルの名前で色付けする
		con.Systemoutprintln("=== コンパイル開始 ===");
		con.Systemoutprintln(CommandRunner.prompt+"cd ~" + App.nwpsrc + "    (注：~ はチルダ記号〜 で，ホームディレクトリを表します)");
		con.Systemoutprintln(CommandRunner.prompt+"javac -encoding UTF-8 "+pkgname+"/*.java");
		processBuilder.directory(new File(App.userhome+App.nwpsrc)); //コマンドプロンプトのカレントディレクトリにする

		try {
				//コマンドの実行開始
				process = processBuilder.start();
				Launcher.allProcs.add(process);
				con.startBR(process); //コンソールに出力
				// If start fails or the wait is interrupted, the stack trace is printed and the
				// end message below still appears.
				process.waitFor();
		} catch (IOException | InterruptedException e1) {
			e1.printStackTrace();
		} //catch
		con.Systemoutprintln("=== コンパイル終了 === (ALT+Wで閉じる)"); //プロセスの完了時は必ずメッセージを表示
		thread = null;
	}
}
