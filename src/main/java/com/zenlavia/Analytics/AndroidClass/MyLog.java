/*
 * Dumps the device log by running logcat -d with every tag at verbose level, and appends each line
 * plus a newline to the caller's StringBuffer. Marker lines go to standard output at the start and
 * end. Any exception is printed and swallowed, which leaves sb holding whatever was read so far.
 */
package com.zenlavia.Analytics.AndroidClass;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MyLog {

    public static void getLog(StringBuffer sb) {
        System.out.println("--------func start--------");
        try {
            List<String> dumpCommand = new ArrayList<String>();
            dumpCommand.add("logcat");
            dumpCommand.add("-d");
            dumpCommand.add("*:v");

            List<String> clearCommand = new ArrayList<String>();
            clearCommand.add("logcat");
            clearCommand.add("-c");

            InputStreamReader iout;

            Process p;
            p = Runtime.getRuntime().exec(dumpCommand.toArray(new String[dumpCommand.size()]));
            iout = new InputStreamReader(p.getInputStream());
            BufferedReader buff = new BufferedReader(iout);
            String line = null;

            int n = 0;
            // stop at the end of the output or once the line limit is passed
            while ((line = buff.readLine()) != null) {
                Runtime.getRuntime().exec(clearCommand.toArray(new String[clearCommand.size()])).waitFor();
                sb.append(line).append('\n');
                // n counts the lines appended before this one, so the break fires when n is 201,
                // right after the 202nd line is appended.
                if (n > 200) {
                    break;
                }
                n++;
            }
            buff.close();
            p.destroy();

            // line is null only when the output ran out before the limit; after the break it still
            // holds the last line read.
            if (line == null) {
                System.out.println("--   is null   --");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.out.println("--------func end--------");
    }


}
