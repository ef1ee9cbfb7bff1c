package util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The library scan's log, scan.log in the given folder.
 */
public abstract class ScanLog {
    /**
     * Synchronized on the class, so lines written from threads of one process don't interleave.
     */
    public static synchronized void append(File dir, String line) {
        try (FileWriter writer = new FileWriter(new File(dir, "scan.log"), true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            // A failed write is only printed and the line is lost.
            e.printStackTrace();
        }
    }
}
