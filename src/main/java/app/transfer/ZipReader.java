package app.transfer;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * Zip stream that MultiFileHelper reads the transferred isolated files from.
 */
public class ZipReader extends ZipInputStream {
    public ZipReader(InputStream in) {
        super(in);
    }
}
