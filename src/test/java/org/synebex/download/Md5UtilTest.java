/*
 * Checks Md5Util's two hashing entry points against the known MD5 of "abc". The file test also
 * scans the process's open descriptors to show that md5File closes what it opened. The thread test
 * hashes the same string many times on two threads at once and fails on any wrong digest.
 */
package org.synebex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Stream;

/** The hashes that check downloaded files. */
public class Md5UtilTest {

    @Test
    public void md5FileHashesAndClosesTheFile() throws Exception {
        File file = File.createTempFile("md5", ".bin");
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        // This is the lowercase hex MD5 of the three bytes "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5File(file));
        // On Linux, /proc/self/fd lists this process's open descriptors as symbolic links to their
        // targets; elsewhere Files.list throws and the test errors.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse("file left open", fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().equals(file.getPath());
                } catch (Exception e) {
                    // A descriptor can close during the scan, or point to no readable path; such
                    // entries count as not matching.
                    return false;
                }
            }));
        }
        file.delete();
    }

    @Test
    public void hashesOnTwoThreadsStayRight() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        // Each thread hashes 20000 times, so calls overlap and any state shared between the
        // threads is likely to corrupt a digest.
        Callable<Boolean> abc = () -> {
            for (int i = 0; i < 20000; i++)
                if (!Md5Util.md5String("abc").equals("900150983cd24fb0d6963f7d28e17f72")) return false;
            return true;
        };
        Future<Boolean> first = pool.submit(abc), second = pool.submit(abc);
        // get blocks until each task is done; a task that throws fails the test with an
        // ExecutionException.
        assertEquals(true, first.get() && second.get());
        pool.shutdown();
    }
}
