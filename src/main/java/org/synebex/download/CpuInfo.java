/*
 * Reads the start of /proc/cpuinfo as text and returns "" if the file cannot be read.
 */
package org.synebex.download;


import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 用于获取 CPU 信息
 */

public class CpuInfo {

    public static String readCpuInfo() {
        String result = "";
        try {
            // A single read into a 1024-byte buffer, so at most the first 1024 bytes come back.
            byte[] bs = new byte[1024];
            RandomAccessFile rafile = new RandomAccessFile("/proc/cpuinfo", "r");
            rafile.read(bs);
            rafile.close();
            String ss = new String(bs);
            // The unused tail of the buffer stays zero, and cutting at the first NUL drops it.
            int index = ss.indexOf(0);
            if (index != -1) {
                result = ss.substring(0, index);
            } else {
                result = ss;
            }
        } catch (IOException e) {
        	e.printStackTrace();
        }
        return result;
    }
}
