/*
 * Unpacks the first entry of an in-memory zip archive into a byte stream.
 */
package pl.bramevex.myconf.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

public class Codec {

    /** The first entry of a zip archive. */
    public static ByteArrayOutputStream unzip(byte[] zipped) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipped))) {
            // A null first entry means the archive holds no entries, which is reported as an
            // IOException rather than as empty output.
            if (zip.getNextEntry() == null)
                throw new IOException("empty archive");
            byte[] buffer = new byte[8192];
            int read;
            // ZipInputStream.read returns -1 at the end of the current entry, so any later entries
            // are ignored.
            while ((read = zip.read(buffer)) != -1)
                out.write(buffer, 0, read);
        }
        return out;
    }
}
