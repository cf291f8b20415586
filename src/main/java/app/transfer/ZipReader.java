package app.transfer;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

/**
 * Zip stream that MultiFileHelper reads the transferred isolated files from. It reads what the
 * zip thread writes: stored entries whose local header carries the sizes and a CRC of 0 (the CRC
 * is only known once the file is written, and stands in the central directory).
 */
public class ZipReader extends FilterInputStream {
    private long remaining;

    public ZipReader(InputStream in) {
        super(in);
    }

    /**
     * Skips what is left of the current entry and reads the next local header; null at the
     * central directory or the end of the stream.
     */
    public ZipEntry getNextEntry() throws IOException {
        byte[] rest = new byte[8192];
        while (read(rest, 0, rest.length) >= 0) {
            // drops the data the caller left unread
        }
        byte[] header = new byte[30];
        if (!readFully(header, true) || get(header, 0, 4) != 0x04034b50L) {
            return null;
        }
        byte[] name = new byte[(int) get(header, 26, 2)];
        readFully(name, false);
        readFully(new byte[(int) get(header, 28, 2)], false);
        ZipEntry entry = new ZipEntry(new String(name, StandardCharsets.UTF_8));
        if (get(header, 8, 2) != ZipEntry.STORED) {
            throw new ZipException("not a stored entry: " + entry.getName());
        }
        entry.setMethod(ZipEntry.STORED);
        entry.setCompressedSize(get(header, 18, 4));
        entry.setSize(get(header, 22, 4));
        remaining = entry.getCompressedSize();
        return entry;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    /** The current entry's data; -1 at its end. */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int count = in.read(b, off, (int) Math.min(len, remaining));
        if (count < 0) {
            throw new EOFException("truncated entry");
        }
        remaining -= count;
        return count;
    }

    private boolean readFully(byte[] buffer, boolean endAllowed) throws IOException {
        int done = 0;
        while (done < buffer.length) {
            int count = in.read(buffer, done, buffer.length - done);
            if (count < 0) {
                if (endAllowed && done == 0) {
                    return false;
                }
                throw new EOFException("truncated zip header");
            }
            done += count;
        }
        return true;
    }

    /** Little-endian unsigned value of size bytes at offset. */
    private static long get(byte[] buffer, int offset, int size) {
        long value = 0;
        for (int i = size - 1; i >= 0; i--) {
            value = (value << 8) | (buffer[offset + i] & 0xff);
        }
        return value;
    }
}
