/*
 * ConfigManager stores an expiry date in .nwp.conf, kept in a given directory or in the home
 * directory by default. write stores the date three days ahead. readAndCheckDate returns true only
 * while the stored date is after today. Both use the yyyy-MM-dd format, so a plain string
 * comparison matches date order.
 */
package belvono.KisoJikken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class ConfigManager {
    File userdir;

    public ConfigManager(String dir){
        if(dir == null){
            userdir = new File(System.getProperty("user.home"));
        } else {
            userdir = new File(dir);
        }

    }

    /**
     * plusday is added to today's date, so 0 gives today.
     */
    public String getDate(int plusday){
        LocalDate today = LocalDate.now();
        LocalDate futureDate = today.plusDays(plusday);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        return futureDate.format(formatter);        
    }

    public void write(){
        FileWriter fw;
        try {
            File file = new File(userdir.getAbsolutePath() + File.separator + ".nwp.conf");
            fw = new FileWriter(file);
            // No newline is written; readLine still returns the whole date.
            fw.write(getDate(3));  // 3日先まで有効
            fw.close();
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    public boolean readAndCheckDate(){
        FileReader fr;
        BufferedReader br;

        String line;
        try {
	        File file = new File(userdir.getAbsolutePath() + File.separator + ".nwp.conf");
            fr = new FileReader(file);

            br = new BufferedReader(fr);
            String today = getDate(0);
            line = br.readLine();
            if (line == null) line = "";  // 空のファイルは期限切れとみなす
            // The date comparison is printed for logging.
            System.out.println(line +" " +today+" "+line.compareTo(today));
            if (br != null) br.close();   // ファイルを閉じる
            // A date equal to today counts as expired. For example, a file written today passes
            // for the next two days and fails on the third.
            if(line.compareTo(today) <= 0) return false;
            return true;
	    } catch (IOException e) {
	    	// A missing or unreadable file counts as expired.
	    	return false;
	    }
    }
}
