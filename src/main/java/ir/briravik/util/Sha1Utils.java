/*
 * Computes SHA-1 digests: of a byte array as lowercase hex text, or of a file's contents as raw
 * bytes streamed through a buffer the caller supplies.
 */
package ir.briravik.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Utils {

    public static String sha1Hex(final byte[] data) {
        // Stays null, and is returned as null, if SHA-1 is not available.
        String sha1Digest = null;
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data);
            final byte[] sha1Bytes = md.digest();
            final StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < sha1Bytes.length; ++i) {
                // 0xFF & removes the sign, so a negative byte prints as two hex digits; for
                // example -1 gives "ff". The 20 digest bytes give 40 characters.
                hexString.append(String.format("%02x", 0xFF & sha1Bytes[i]));
            }
            sha1Digest = hexString.toString();
        } catch (final NoSuchAlgorithmException ex) {
            Log.w(Sha1Utils.class.getSimpleName(), "BazaarUtils :: CodingUtils :: byteArrayToSha1HexDigest", ex);
        }
        return sha1Digest;
    }

    /**
     * The buffer length sets how much is read per call. A zero-length buffer makes the first read
     * return 0, so the result is the digest of no data.
     */
    public static byte[] digestFile(final File f, final byte[] fileBuffer) throws NoSuchAlgorithmException, FileNotFoundException, IOException {
        final MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        FileInputStream is = null;
        try {
            is = new FileInputStream(f);
            int n = is.read(fileBuffer);
            // read returns -1 at end of file, which ends the loop.
            while (n > 0) {
                messageDigest.update(fileBuffer, 0, n);
                n = is.read(fileBuffer);
            }

        } finally {
            // Runs in finally, so the stream is closed even when reading throws.
            if (is != null) {
                is.close();
            }
        }
        return messageDigest.digest();
    }
}
