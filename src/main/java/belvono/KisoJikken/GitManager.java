/*
 * Checks whether a local Git working tree has uncommitted or untracked changes and, after two
 * confirmations, resets it by stashing every change and then pulling. The constructor opens the
 * repository once, and each Git method wraps it in a new Git object held in the shared git field.
 * checkClean drives the flow: it reports the changes on the console and in dialogs and runs a
 * short status through the app. It then calls stash followed by pull, records the answer through
 * ConfigManager, or does nothing.
 */
package belvono.KisoJikken;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import javax.swing.JOptionPane;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.StashCreateCommand;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.errors.NoWorkTreeException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;

public class GitManager {
	Git git = null;
	Repository repository;
	ConfigManager configman;
	public GitManager(File root) throws IOException{
		// The .git directory is looked up inside root's parent, so root /a/b/c opens /a/b/.git.
		repository = Git.open( new File(root.getParentFile().getAbsolutePath() + File.separator + ".git") ).getRepository();
		configman = new ConfigManager(App.userhome);
	}

	public void checkClean(boolean skipByConfig) throws NoWorkTreeException, GitAPIException {
		git = new Git(repository);
		Status status = git.status().call();
		if (!status.isClean()) {
			// With skipByConfig false the check always continues; with it true, a true result from
			// readAndCheckDate ends the method here without any output.
			if(configman.readAndCheckDate() && skipByConfig) return;
			System.out.println("Gitのローカルリポジトリに変更点があります。");
			// Only modified and untracked files are listed, though JGit's isClean is also false
			// for added, changed, removed, missing or conflicting files.
			Set<String> changedFiles = status.getModified();
			Set<String> untrackedFiles = status.getUntracked();
			System.out.println("変更されたファイル:");
			for (String filePath : changedFiles) {
				System.out.println(filePath);
			}
			System.out.println("まだGit管理下にないファイル:");
			for (String filePath : untrackedFiles) {
				System.out.println(filePath);
			}
			JOptionPane.showMessageDialog(Launcher.theapp,
					"教員提供のSampleSrcが変更されています。\n\n"
					+ "[OK]を押すと、変更されたファイル\n"
					+ "( git status の実行結果 ) \nを別ウィンドウで示します。"
					,"NWPフォルダの状況確認",JOptionPane.WARNING_MESSAGE);
			
			Launcher.theapp.runCommand("git status -s", App.userhome + App.nwp, 600);
			int res = JOptionPane.showConfirmDialog(Launcher.theapp,
					"変更内容の詳細をみるには cd ~/NWP ; git diff をしてください。\n\n"
					+ "これまでの変更内容を消して，初期状態に戻しますか？\n\n"
					+ "「はい」を押すと，変更内容を消して初期状態に戻します。\n"
					+ "「いいえ」「取消」を押すと，なにもしません。\n\n"
					+ "あなたがまだ何も作業しておらず，これから実験を\n始めるときだけ「はい」を押してください。\n"
					+ "作業の続きを行うときは「いいえ」を押してください。\n"
					+ "（「いいえ」で回答すると、3日後まで起動時チェックしません。）","教員提供のSampleSrcが変更されています",JOptionPane.YES_NO_CANCEL_OPTION);
			// The reset needs YES in both dialogs; cancelling or closing either one changes
			// nothing and writes no config.
			if(res == JOptionPane.YES_OPTION) {
				int res2 = JOptionPane.showConfirmDialog(Launcher.theapp, "これまでに編集したファイルが消えます。\n本当に消してよいですか？", "ファイルが消えます", JOptionPane.YES_NO_CANCEL_OPTION);
				if(res2 == JOptionPane.YES_OPTION) {
					// Stashing first leaves a clean tree for the pull, and because untracked files
					// go into the stash too, git stash pop can restore them.
					stash();
					pull();
					JOptionPane.showMessageDialog(Launcher.theapp,
							"初期状態に戻しました。\n\n"
									+ "誤って削除してしまった場合は、\n $ cd ~/NWP\n"
									+ "をしたあとで\n $ git stash list (退避情報の一覧)\n"
									+ " $ git stash pop  (直前の退避情報を復活) または\n"
									+ " $ git stash pop stash@{1} (指定した退避情報を復活)\n"
									+ "を行ってください。");
				}
			}else if(res == JOptionPane.NO_OPTION) {
				// Only a NO answer is recorded; the dialog says this suppresses the startup check
				// for three days.
				configman.write();
			}
		} else {
			//skipByConfigのとき（起動時チェック）はクリーンでもOKボタンを出さない
			if(skipByConfig == false) {
				JOptionPane.showMessageDialog(Launcher.theapp, "変更されたファイルはありませんでした。\n\nNo uncommitted changes in the local repository.");
			}
			System.out.println("No uncommitted changes in the local repository.");
		}
		// stash and pull each replaced the field, so this closes the most recently created
		// wrapper.
		if(git != null) git.close();
	}

	/**
	 * The stash message is the current time in yy/MM/dd HH:mm:ss form followed by a fixed Japanese
	 * phrase; call returns null when there is nothing to stash.
	 */
	public void stash() throws GitAPIException {
		git = new Git(repository);
		StashCreateCommand stashCreateCommand = git.stashCreate();
		stashCreateCommand.setIncludeUntracked(true); 
		SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
		stashCreateCommand.setWorkingDirectoryMessage(sdf.format(new Date()) + " に退避した作業");
		RevCommit stashCommit = stashCreateCommand.call(); 
		if (stashCommit != null) {
			System.out.println("Stash created. Stash commit ID: " + stashCommit.getName());
		} else {
			System.out.println("No local changes to stash.");
		}
	}
	
	/**
	 * Exceptions propagate, so in checkClean a failed pull skips the success dialog.
	 */
	public void pull() throws GitAPIException {
		git = new Git(repository);
		git.pull().call();
	}
	
	/**
	 * Shows fixed device-handling notes and does not touch Git.
	 */
	public void showNotice() {
		JOptionPane.showMessageDialog(Launcher.theapp, 
			    "(1) デバイスを認識すると，タイトルバーに COM3 のように表示します。\n"
			  + "      複数みえるときはWindowsのデバイスマネージャ＞ポートでM5Stickのポート番号を調べたうえで，\n"
			  + "      このプログラムの Serialメニュー から，書き込み先ポートを選んでください。\n\n"
			  + "(2) デバイスを認識しないときは，このプログラムを再起動してみてください。\n"
			  + "     （Appメニュー＞このプログラムを再起動する）\n\n"
			  + "(3) デバイスを返却するときは，FactoryTest を書き込んでおいてください。\n"
			  + "     （Fileメニュー＞FactoryTestを書き込む）\n\n"
			  + "    デバイスは充電した状態で返却してください。"
			  ,"IoTP実験における大事な注意点です。たくさんありますがしっかり読んでください。" , JOptionPane.WARNING_MESSAGE);
	}
}
