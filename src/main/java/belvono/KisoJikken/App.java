/*
 * On startup, App finds where its own code was loaded from and reads the name of the newest
 * release from a download listing. If that name differs from the running jar, it downloads the
 * release next to the jar and offers to relaunch. Next it makes sure the NWP experiment files
 * exist under the home directory, cloning a git repository if the user agrees. Finally it opens
 * the Launcher window on the Swing event thread. execPath must be set before isLatest runs, and
 * isLatest must run before download, because download reads the latestVersion that isLatest leaves
 * behind.
 */
package belvono.KisoJikken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;

public class App {
    public static String userhome = System.getProperty("user.home");
    /**
     * Editor passes this value to replaceAll as a regex, so each backslash is doubled to match
     * literally; for example C:\Users\a becomes C:\\Users\\a.
     */
    public static String userhome_escaped = userhome.replaceAll("\\\\", "\\\\\\\\");  // \を\\に置換
    public static String nwp = File.separator + "NWP";
    public static String nwpsrc = File.separator + "NWP" + File.separator + "src";
    /**
     * Can be overridden with the system property nwp.gitrepos; otherwise the default repository is
     * used.
     */
    public static String gitrepos = System.getProperty("nwp.gitrepos", "https://git.example/git/nwp-user/NWP.git");

    public static String latestVersion;
    public static Path execPath;
    /**
     * The first line of this listing names the latest jar, and download fetches it from this URL
     * plus "/" plus that name; the property nwp.downloadurl overrides it.
     */
    public static String downloadurl = System.getProperty("nwp.downloadurl", "https://files.example/KisoJikkenNWP/target/"); 

    public static boolean isWindows;

    static {
        String os = System.getProperty("os.name").toLowerCase();
        // This flag decides which command form reboot uses to start the new jar.
        isWindows = os.contains("windows");
    }

    public static void main(String[] args) {
        // The handler body is empty, so an exception escaping any thread is dropped without the
        // usual stack trace.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
            }
        });

        try {
            // When packaged, this is the jar file itself; when run from build output it is the
            // classes directory, which isLatest treats specially.
            execPath = getApplicationPath(App.class);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if(isLatest() == false){
            System.out.println("Different! "+ latestVersion + " from " + execPath.getFileName().toString());

            // download returns null on any failure, and in that case no dialog is shown.
            String pathfile = download();
            if(pathfile != null){
                int res = JOptionPane.showConfirmDialog(null, 
                    "最新版をダウンロードしました。最新版を起動しますか？", "アプリ更新", JOptionPane.YES_NO_OPTION);
                // reboot ends this JVM after starting the new jar if Launcher.theapp is still
                // null.
                if(res == JOptionPane.YES_OPTION) reboot(pathfile);
            }
        }

        // Passing false means nothing is shown when the files already exist; declining the
        // download exits the program.
        getNWPifnotexist(false);

        SwingUtilities.invokeLater(() -> {
            try {
                String laf = UIManager.getSystemLookAndFeelClassName();
                // The GTK look and feel is swapped for Metal, and the other platforms keep their
                // system look.
                if(laf.endsWith("GTKLookAndFeel")) laf ="javax.swing.plaf.metal.MetalLookAndFeel";
                UIManager.setLookAndFeel(laf);
            } catch (Exception e) {
            }
            new Launcher(args).setVisible(true);
        });
    }

    public static Path getApplicationPath(Class<?> cls) throws URISyntaxException  {
      // Converting through a URI decodes escaped characters such as %20 in the location.
      return Paths.get(cls.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    // ダウンロード先の1行目を最新版のファイル名として読み、実行中のjarと比較する
    public static boolean isLatest(){
        String line = null;

        latestVersion = null;
        try{
            URL url = new URL(downloadurl);
            InputStream is = url.openConnection().getInputStream();
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(is));
    
            try(reader) {
                while((line = reader.readLine()) != null) {
                    // Only the first line is kept, trimmed; the remaining lines are read and
                    // ignored.
                    if(latestVersion == null) {
                        latestVersion = line.trim();
                        System.out.println(line);
                    }
                }
            }
        } catch(Exception e) {
            // Any network or read failure leaves latestVersion null, which the checks below treat
            // as up to date.
            ;
        }

        // A run from the unpacked classes directory never triggers an update, although
        // latestVersion has still been fetched.
        if(execPath.getFileName().toString().equals("classes") == true) return true;

        // 最新版の情報が取得できなかった場合は更新しない
        if(latestVersion == null) return true;

        // The comparison is by exact file name; for example, a listing that says B.jar while A.jar
        // is running returns false.
        return latestVersion.equals(execPath.getFileName().toString());
    }

    // 最新版をダウンロードして、保存したファイルのpathを返す
    public static String download(){
        try {
            // This rejects names that could point outside the jar's directory.
            if(!isPlainFileName(latestVersion)) return null;
            URL url = new URL(downloadurl + "/" + latestVersion );
            ReadableByteChannel readableByteChannel = Channels.newChannel(url.openStream());
            // The download is saved beside the running jar, under the listed name.
            File execjar = new File(execPath.getParent().toString() + File.separator + latestVersion);
            try(readableByteChannel; FileOutputStream fileOutputStream = new FileOutputStream(execjar)) {
                // A single transferFrom with count Long.MAX_VALUE copies until the blocking source
                // stream reaches its end.
                fileOutputStream.getChannel()
                    .transferFrom(readableByteChannel, 0, Long.MAX_VALUE);
            }
            execjar.setExecutable(true);
            return execjar.getAbsolutePath();
        } catch (Exception ignore) {
            return null;
        }
    }

    private static boolean isPlainFileName(String name) {
        if(name == null || name.isEmpty() || name.equals(".") || name.equals("..")) return false;
        // Separators and colons are rejected outright; for example, x/a.jar fails here.
        if(name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf(':') >= 0) return false;
        // As a last check, the name must parse as a single path component equal to itself, so
        // a.jar passes.
        return Paths.get(name).getFileName().toString().equals(name);
    }

    public static void reboot(String pathfile){
        String com;
        ProcessBuilder processBuilder;

        if(isWindows){
            pathfile = pathfile.replaceAll("\\\\", "\\\\\\\\");  // \を\\に置換
            String jarname = new File(pathfile).getName();
            // com is only echoed to the console; the process is built from the separate arguments
            // below.
            com = "java -jar "+jarname;
            // On Windows, only the bare jar name is passed, so it resolves against the working
            // directory this process inherited.
            processBuilder = new ProcessBuilder("java", "-jar", jarname);
        } else {
            com = "sleep 1 ; java -jar " + pathfile;
            // The path is passed as $1 rather than spliced into the script, so spaces in it are
            // not split by bash. The one-second sleep delays the new jar's start.
            processBuilder = new ProcessBuilder("bash", "-c", "sleep 1 ; java -jar \"$1\"", "bash", pathfile);
        }

        System.out.println(com);

        try {
            // The child writes to this process's own console; a failure to start is ignored.
            processBuilder.redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        } catch (Exception ignore) {
        }

        if(Launcher.theapp == null) System.exit(0);  // 起動時の更新: 新しい方が起動したので終了する
        // Otherwise the program stays open and Launcher.theapp is run on a new thread.
        Thread t = new Thread(Launcher.theapp); t.start();
    }

    public static void getNWPifnotexist(boolean showMessageIfExist){
        // Only the src subdirectory is checked, but the clone targets ~/NWP, which the repository
        // is expected to fill with src.
        if (Files.notExists(Paths.get(userhome+nwpsrc))){
            int res = JOptionPane.showConfirmDialog(Launcher.theapp, 
                "NWP実験用のファイルが " +  userhome+nwpsrc + " にありません。ダウンロードしますか？");
            // Any answer other than Yes, including Cancel or closing the dialog, takes the exit
            // branch.
            if(res == JOptionPane.YES_OPTION) {
                try {
                    Git.cloneRepository().setURI(gitrepos).setDirectory(new File(userhome+nwp)).call();
                } catch (GitAPIException e) {
                    // A failed clone is reported, and startup then continues without the files.
                    JOptionPane.showMessageDialog(Launcher.theapp, "NWP実験用ファイルのダウンロード失敗しました。\n\n講義中であれば、教員を呼んでください。");
                    e.printStackTrace();
                } 
            } else {
                System.out.println("cd ; git clone " + gitrepos + " を実行してください。");
                // With no experiment files present, the program stops here.
                System.exit(0);
            }
        } else {
            if(showMessageIfExist) JOptionPane.showMessageDialog(Launcher.theapp, "NWP実験用のファイルが " +  userhome+nwpsrc + " にすでにあるため、ダウンロードをキャンセルしました。");
        } 
    }
}
