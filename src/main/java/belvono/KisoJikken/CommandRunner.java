/*
 * CommandRunner runs one command line as a child process on its own thread and shows the output in
 * a JTAConsole window. The working directory defaults to ~/NWP/src. startstop toggles between
 * starting a run and killing it. The UI thread and the runner thread share the volatile thread and
 * process fields, and run checks thread against itself so that a Stop pressed before the process
 * exists still kills it.
 */
package belvono.KisoJikken;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class CommandRunner implements Runnable {
    public static String prompt = "> ";

    String command;
    volatile Thread thread;
    volatile Process process;
    String workingDir;
    /**
     * This window height is passed to JTAConsole and can be replaced through the three-argument
     * constructor.
     */
    int win_height = 200;

    public CommandRunner(String cmd){
        command = cmd;
        workingDir = App.userhome+App.nwpsrc;
    }

    public CommandRunner(String cmd, String chdir){
        command = cmd;
        // A null chdir falls back to the same default directory as the one-argument constructor.
        if(chdir == null){
            workingDir = App.userhome+App.nwpsrc;
        } else {
            workingDir = chdir;
        }
    }

    public CommandRunner(String cmd, String chdir, int winheight){
        this(cmd, chdir);
        win_height = winheight;
    }

    public void startstop(){
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        } else {
            if(process != null) process.destroyForcibly();  // まだ起動前なら run が止める
            // Clearing thread makes the next call start a fresh run.
            thread = null;
        }
    }

    public void run(){ // コマンドを実行し、出力をコンソールに表示する
        // The command is split on single spaces with no quoting, so "java -cp . A" becomes four
        // arguments.
        List<String> cmds = Arrays.asList(command.split(" ")); 
        ProcessBuilder processBuilder = new ProcessBuilder(cmds);
        processBuilder.directory(new File(workingDir));
        JTAConsole con = new JTAConsole("(Exec) " + command, win_height);

        con.Systemoutprintln("=== 実行開始 ===");
        // The default directory is shown in its short ~ form.
        if(workingDir.equals(App.userhome+App.nwpsrc))
            con.Systemoutprintln(prompt + "cd ~"+App.nwpsrc);
        else
            con.Systemoutprintln(prompt + "cd "+workingDir);
        con.Systemoutprintln(prompt + command);
        try {
            process = processBuilder.start();
            if(thread != Thread.currentThread()) process.destroyForcibly();  // Stop が先に押された
            Launcher.allProcs.add(process);
            con.startBR(process);
            // This blocks the runner thread until the child exits.
            process.waitFor();
        } catch (IOException | InterruptedException e1) {
            e1.printStackTrace();
        }
        con.Systemoutprintln("=== 終了 === (ALT+Wで閉じる)");
        // The field is cleared only if it still belongs to this run, so a run started after Stop
        // is not erased.
        if(thread == Thread.currentThread()) thread = null;
    }  
}
