package app.transfer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

import vivo.util.VLog;

/**
 * Zip stream that MultiFileHelper writes the isolated files into for the phone-clone transfer.
 */
public class ZipWriter extends ZipOutputStream {
    public ZipWriter(OutputStream out) {
        super(out);
    }

    /**
     * Writes the zip's central directory; the stream stays open. A write failure is logged.
     */
    public void finishZip() {
        try {
            finish();
        } catch (IOException e) {
            VLog.e("ZipWriter", "finish zip failed: " + e.getMessage());
        }
    }
}
