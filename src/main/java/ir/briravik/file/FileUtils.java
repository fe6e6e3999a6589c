/*
 * Reads a whole file into a byte array and copies one file to another through a 1024-byte buffer;
 * the two static methods share no state.
 */
package ir.briravik.file;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    /**
     * Reads the whole file, or returns null if reading fails.
     */
    public static byte[] readBytes(File file) {
        byte[] bytes = new byte[(int) file.length()];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (IOException e) {
            bytes = null;
        }
        return bytes;
    }

    public static void copyFile(File file, File destination) throws IOException {
        InputStream fileInput = new FileInputStream(file);
        OutputStream fileOut = new FileOutputStream(destination);
        byte[] data = new byte[1024];
        while (true) {
            int read = fileInput.read(data);
            // read returns -1 at end of stream, which ends the loop, and each pass writes only the
            // bytes just read, so a 2500-byte file is written as 1024, 1024 and 452.
            if (read <= 0) {
                break;
            }
            fileOut.write(data, 0, read);
        }

        // Streams are closed only after the loop; an IOException from opening, reading or writing
        // propagates to the caller.
        fileInput.close();
        fileOut.close();
    }

}
