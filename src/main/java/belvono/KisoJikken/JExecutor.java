package belvono.KisoJikken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * javaプログラムの実行を担当するクラス. 
 *
 */
public class JExecutor implements Runnable {
	Thread thread;
	Process process;
	String absolutePath; //編集中ファイルのフルパス
	String commandLineOption; //コマンドラインオプション (main(String[] args) に渡したい文字列)
	String pkgname; //パッケージ名
	String javafname; //javaファイル名 (拡張子.javaを除いたもの)
	/**
	 * 実行対象となるファイルの絶対パスとコマンドラインオプションをパラメータとして起動する
	 * @param path : 編集中ファイルのフルパス
	 */
	public JExecutor(String path, String comlineOpt) {
		absolutePath = path;
		commandLineOption = comlineOpt;
		// The placeholder text from the input field counts as no arguments.
		if(commandLineOption.equals("arg1 arg2 ...")){
			commandLineOption=""; //デフォルトのままのときは，削除する
		}
		thread = new Thread(this); //JExecutorがRunnableを実装しているので，スレッドとして走らせる
		String[] ary;
		/** 
		 * パッケージ名とファイル名を絶対パスから取り出す
		 */
		if(File.separator.equals("\\")){
			ary = absolutePath.split("\\\\"); //windows
		} else {
			 ary = absolutePath.split(File.separator); //mac/linux
		}
		for(int i = 0 ; i < ary.length ; i++) {
			if(ary[i].equals("src")) {
				pkgname = ary[i+1];
				// The last five characters are dropped, so the file name must end in ".java".
				javafname = ary[i+2].substring(0,ary[i+2].length()-5); // 拡張子.javaを除く
				break;
			}
		}
		
		thread.start(); //javaプログラムの実行を開始
	}
	
	@Override
	public void run() {
		
		//コマンド行
		ArrayList<String> comlist = new ArrayList<>();
		// On Windows the program runs in a new Windows Terminal window, so no console is created
		// and con stays null.
		if(App.isWindows) comlist.add("wt"); //windows terminal で新ウィンドウを開く
		comlist.add("java");
		comlist.add(pkgname + "." + javafname);
		if(commandLineOption.trim().length() > 0) {
			// Arguments are split on single spaces only; quoting is not supported and repeated
			// spaces yield empty arguments.
			String[] split = commandLineOption.split(" ");
			for(int i = 0 ; i < split.length ; i++) comlist.add(split[i]);
		}
		ProcessBuilder processBuilder = new ProcessBuilder(comlist); //java xxx を ProcessBuilderのコンストラクタへ渡す
		processBuilder.redirectErrorStream(true); //標準出力とエラー出力を統合
		JTAConsole con = null;
		
		if(!App.isWindows) {
			con = new JTAConsole("(Exec) java "+ pkgname + "." + javafname + " " + commandLineOption);
			con.setMainSrcByFileName(absolutePath); //コンソールウィンドウの出力を編集中ファイルの名前で色付けする
			con.Systemoutprintln("=== 実行開始 ===");
			con.Systemoutprintln(CommandRunner.prompt+"cd ~" + App.nwpsrc);
			con.Systemoutprintln(CommandRunner.prompt+"java "+pkgname + "." + javafname+" " + commandLineOption);
		}
		processBuilder.directory(new File(App.userhome+App.nwpsrc)); //コマンドプロンプトのカレントディレクトリ

		try {
			//コマンドの実行開始
			process = processBuilder.start();
			if(!App.isWindows) {
				Launcher.allProcs.add(process);
				con.startBR(process); //Windows以外ではコンソールに出力
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} //catch
		// There is no waitFor here, but startBR returns only after the process has ended, so this
		// message is printed when it ends.
		if(!App.isWindows) con.Systemoutprintln("=== 実行終了 ===  (ALT+Wで閉じる)"); //プロセスの完了時は必ずメッセージを表示
		thread = null;
	}
}
