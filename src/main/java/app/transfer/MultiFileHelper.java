/*
 * Streams a list of files from one side to the other through Android pipes as a zip made of
 * stored, uncompressed entries. On the sending side, startZipping opens a pipe, and a background
 * ZipThread writes an entry for each queued path into its write end while the caller drains the
 * read end with readZipData and then calls closeZipInput. On the receiving side, startUnzipping
 * opens a second pipe; writeUnzipData pushes incoming bytes into it and starts UnzipThread, which
 * reads entries, resolves each destination, writes the file and then restores its media state.
 * Both directions share the one instance's filePaths list: first it holds the sources to send, and
 * after startUnzipping clears it, it collects the files written.
 */
package app.transfer;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.RequiresApi;

import com.torviria.core.utils.VCollectionUtils;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.XSpaceMoveInOutService;
import com.vivo.xspace.isolate.RouteConvertUtils;
import com.vivo.xspace.isolate.UniquePathResolver;
import com.vivo.xspace.transfer.tools.GalleryTransferHelper;
import com.vivo.xspace.transfer.tools.IsoFileTransferTools;
import com.vivo.xspace.transfer.tools.TransferTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;

import vivo.util.VLog;

/**
 * Process-wide singleton; clearInstance drops it, so the next getInstance builds a fresh object
 * whose fields start empty.
 */
public class MultiFileHelper {
    private final String TAG = "XSpace-MultiFileHelper";
    private static volatile MultiFileHelper sInstance = null;

    /**
     * Holds the source paths before startZipping; startUnzipping clears it, and UnzipThread then
     * adds the absolute path of each file that exists after its copy.
     */
    private List<String> filePaths = new ArrayList<>();
    private FileInputStream pipeInput;
    private ZipThread zipThread;
    private UnzipThread unzipThread;

    /**
     * Read end of the unzip pipe; UnzipThread consumes it and sets it to null in its finally
     * block.
     */
    private InputStream unzipInput;
    private OutputStream unzipOutput;
    private ZipWriter zipWriter;

    /**
     * Index 0 is the read end wrapped by pipeInput and index 1 is the write end wrapped by
     * zipWriter; ZipThread closes index 1 when it is done, so the reader reaches end of stream.
     */
    private ParcelFileDescriptor[] pipes;
    private final int BUFFER_SIZE = 40960;


    class ZipThread extends Thread {
        @Override
        public void run() {
            byte[] buffer = new byte[BUFFER_SIZE];
            CRC32 crc = new CRC32();
            // The index is advanced inside the body, and each path is read once in list order.
            for (int i = 0; i < filePaths.size(); ) {
                String path = filePaths.get(i++);
                File srcFile = new File(path);

                VLog.d(TAG, "start write file in old phone: " + path);
                // A path that does not exist produces no entry and is only logged.
                if (srcFile.exists()) {
                    String name = srcFile.getAbsolutePath();
                    // The entry name is the full absolute source path, which the receiving side
                    // treats as pathRaw when it chooses where the file lands.
                    ZipEntry entry = new ZipEntry(name);
                    long size = srcFile.length();
                    // A STORED entry is not compressed, so both sizes equal the file length; for
                    // example, a 5000-byte file declares 5000 for each.
                    entry.setCompressedSize(size);
                    entry.setSize(size);
                    // The checksum starts at zero and is replaced with the real value computed
                    // over the bytes after they have been streamed.
                    entry.setCrc(0);

                    long lastModified = srcFile.lastModified();
                    try {
                        // The modification time in milliseconds goes into the extra field as
                        // decimal UTF-8 text, so a 13-digit value becomes 13 bytes.
                        entry.setExtra(Long.toString(lastModified).getBytes("UTF-8"));

                        crc.reset(); // 在这里累算文件的CRC
                        entry.setMethod(ZipEntry.STORED);
                        zipWriter.putNextEntry(entry);

                        BufferedInputStream input = new BufferedInputStream(new FileInputStream(srcFile));
                        // Each chunk feeds both the running CRC and the archive, so the checksum
                        // covers exactly the bytes written; the loop ends when read returns -1 at
                        // end of file.
                        int read = input.read(buffer);
                        while (read > 0) {
                            crc.update(buffer, 0, read);
                            zipWriter.write(buffer, 0, read);
                            read = input.read(buffer);
                        }

                        VLog.d(TAG, "end write file: " + path);
                        input.close();

                        // Sets the computed checksum on the entry before closeEntry, then flushes
                        // so the bytes reach the pipe for readZipData.
                        entry.setCrc(crc.getValue());
                        zipWriter.closeEntry();
                        zipWriter.flush();
                    } catch(Exception e) {
                        VLog.d(TAG, "old phone write failed: " + e.getMessage());
                    }
                }
            }
            // Once every path has been handled, the archive is finished and closed, and then the
            // pipe's write end is closed so the reading side sees end of stream.
            zipWriter.finishZip();
            try {
                zipWriter.flush();
                zipWriter.close();
            } catch (IOException e) {
                VLog.d(TAG, "flush failed: " + e.getMessage());
            }
            try {
                pipes[1].close();
            } catch (IOException e) {
                VLog.d(TAG, "close fd failed: " + e.getMessage());
            }
        }
    }

    class UnzipThread extends Thread {
        @RequiresApi(api = Build.VERSION_CODES.R)
        @Override
        public void run() {
            ZipReader reader;
            // Reads entries from the unzip pipe, which writeUnzipData fills from the other side.
            reader = new ZipReader(unzipInput);
            ZipEntry zipEntry = null;
            GalleryTransferHelper helper = new GalleryTransferHelper();
            try {
                //  循环读取zip文档
                while ((zipEntry = reader.getNextEntry()) != null) {
                    //  此压缩项在压缩文档中的文件名
                    String pathTag = zipEntry.getName();
                    VLog.i(TAG, "DeCompress file: " + zipEntry.getName());
                    String pathRaw = pathTag;
                    // Splits the name on '/' and skips the whole entry when any segment is exactly
                    // "..", so a/../b is skipped while a..b is kept.
                    if (hasParentSegment(pathRaw)) {
                        VLog.e(TAG, "skip entry with parent segment: " + pathRaw);
                        continue;
                    }
                    // A name that lies under neither transfer root is mapped through the
                    // unique-path resolver; a name under either root is used as it is.
                    if (!TextUtils.isEmpty(pathTag)) {
                        if (!(pathTag.contains(TransferTools.rootPath + File.separator))
                                && !(pathTag.contains(IsoFileTransferTools.rootDir + File.separator))) {
                            // 不在这两个根目录下的路径需要转换
                            pathTag = UniquePathResolver.INSTANCE.resolveUniquePath(pathTag);
                        }
                    }
                    boolean needRestore;
                    boolean moveToPrivate;
                    String restoreFilePath = pathTag;
                    // The prepare step returns two maps, and only the first key of each is read:
                    // the restore path with its needRestore flag, and a timestamp with its
                    // moveToPrivate flag.
                    Pair<Map<String, Boolean>, Map<Long, Boolean>> prepareResult =
                            IsoFileTransferTools.restoreIsoFiles(pathRaw, pathTag);
                    Map<String, Boolean> pathMaps = prepareResult.first;
                    try {
                        // If the map is empty or its value is null, the exception path sets
                        // needRestore to false, and restoreFilePath stays as pathTag.
                        restoreFilePath = new ArrayList<>(pathMaps.keySet()).get(0);
                        needRestore = pathMaps.get(restoreFilePath);
                    } catch (Exception exp) {
                        VLog.e(TAG, "prepare-restore exp:" + exp);
                        needRestore = false;
                    }
                    Map<Long, Boolean> timeMaps = prepareResult.second;
                    // This fallback value is kept only when the time map yields no key.
                    long time = SystemClock.currentThreadTimeMillis();
                    try {
                        time = new ArrayList<>(timeMaps.keySet()).get(0);
                        moveToPrivate = timeMaps.get(time);
                    } catch (Exception exp) {
                        VLog.e(TAG, "prepare-replace exp:" + exp);
                        moveToPrivate = false;
                    }

                    File tempFile = new File(restoreFilePath);
                    // 如果是目录
                    if (zipEntry.isDirectory()) {
                        //创建此目录
                        if (!tempFile.exists()) {
                            // A directory entry only creates its folders; no data is read for it.
                            tempFile.mkdirs();
                        }
                    } else {
                        // 如果是文件
                        OutputStream outputStream = null;
                        boolean success = true;
                        try {
                            // Creates the missing parent folders and an empty file before opening
                            // the stream, which overwrites any existing content.
                            if (!tempFile.exists()) {
                                //创建父级对象文件夹
                                File mkFolder = tempFile.getParentFile();
                                if (!mkFolder.exists())
                                    mkFolder.mkdirs();
                                tempFile.createNewFile();
                            }
                            // 把解压出来的文件写到指定路径中
                            outputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
                            // Copies this entry's bytes until reader.read returns -1.
                            byte[] buffer = new byte[BUFFER_SIZE];
                            //每次读取的长度
                            int count;
                            //开始读取数据

                            while ((count = reader.read(buffer)) != -1) {
                                //开始写数据，将buffer里的内容写到outputStream里
                                outputStream.write(buffer, 0, count);
                            }
                        } catch (Exception e) {
                            // On a failed copy, the partial file is deleted, so the exists check
                            // in finally skips recording it and running the restore steps.
                            success = false;
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }
                            VLog.d(TAG, "run: BufferedOutputStream fail, pathRaw:" + pathRaw + " ,pathDes:" + restoreFilePath);
                            VLog.d(TAG, "run: BufferedOutputStream fail:" + e + "\n" + e.getMessage());
                        } finally {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                            // Only a file that exists after the copy is recorded, and the restore
                            // steps run only when the prepare step asked for them and the copy
                            // succeeded.
                            if (tempFile.exists()) {
                                filePaths.add(tempFile.getAbsolutePath());
                                if (needRestore && success) {
                                    // The saved timestamp is applied only when it is positive.
                                    if (time > 0) {
                                        tempFile.setLastModified(time);
                                    }
                                    VLog.d(TAG, "needReplace: " + moveToPrivate);
                                    String restoreStatusPath = restoreFilePath;
                                    // Searches the recorded uri maps from newest to oldest for the
                                    // one whose single key equals restoreFilePath, and removes
                                    // that map so each uri is used once. It then sets IS_PENDING
                                    // to 0, which makes the media row visible to other apps.
                                    if (!moveToPrivate) {
                                        int i = IsoFileTransferTools.restoredUriMaps.size() - 1;

                                        Uri restoredUri = null;
                                        for (; i >= 0; i--) {
                                            try {
                                                String savedPath = new ArrayList<>(IsoFileTransferTools.restoredUriMaps.get(i).keySet()).get(0);
                                                if (TextUtils.equals(savedPath, restoreFilePath)) {
                                                    restoredUri = IsoFileTransferTools.restoredUriMaps.get(i).get(savedPath);
                                                    IsoFileTransferTools.restoredUriMaps.remove(i);
                                                    break;
                                                }
                                            } catch (Exception exp) {
                                                VLog.e(TAG, "restore exp:" + exp);
                                            }
                                        }
                                        ContentValues values = new ContentValues();
                                        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                                        if (restoredUri != null) {
                                            XSpaceApp.getAppContext().getContentResolver().update(restoredUri, values, null);
                                        }
                                    } else {
                                        // In the private case, the status path is converted with
                                        // mode 1 and made unique unless it already lies under a
                                        // transfer root. The file is then moved, and a media scan
                                        // is requested for that converted path.
                                        if (!TextUtils.isEmpty(restoreStatusPath)) {
                                            if (!(restoreStatusPath.contains(TransferTools.rootPath + File.separator))
                                                    && !(restoreStatusPath.contains(IsoFileTransferTools.rootDir + File.separator))) {
                                                String convertedPath = RouteConvertUtils.convertPath(restoreStatusPath, 1);
                                                restoreStatusPath = UniquePathResolver.INSTANCE.resolveUniquePath(convertedPath);
                                            }
                                        }
                                        XSpaceMoveInOutService.Companion.moveFilesInIsolate(VCollectionUtils.toList(new String[]{tempFile.getAbsolutePath()}));
                                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        File savedFile = new File(restoreStatusPath);
                                        Uri contentUri = Uri.fromFile(savedFile);
                                        mediaScanIntent.setData(contentUri);
                                        XSpaceApp.getAppContext().sendBroadcast(mediaScanIntent);
                                    }

                                    // Records the source path against the final path; the helper's
                                    // flushAndClose in the outer finally block writes these out.
                                    helper.writeIdPath(pathRaw, restoreStatusPath);

                                    VLog.d(TAG, "scan-file, path:" + restoreStatusPath);
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                VLog.d(TAG, "run: unzip mutifiles fail." + e.getMessage());
            } finally {
                // Runs after the last entry or after an IOException; it closes the pipe input and
                // flushes the helper's recorded mappings.
                try {
                    unzipInput.close();
                    unzipInput = null;
                } catch (Exception e) {
                    VLog.e(TAG, "inputStream.close()." + e.getMessage());
                }
                helper.flushAndClose();
                VLog.d(TAG, "end.");
            }
        }
    }

    private MultiFileHelper() {

    }

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock stop
     * two threads from each creating an instance.
     */
    public static MultiFileHelper getInstance() {
        if (sInstance == null) {
            synchronized (MultiFileHelper.class) {
                if (sInstance == null) {
                    sInstance = new MultiFileHelper();
                }
            }
        }
        return sInstance;
    }

    public static void clearInstance() {
        sInstance = null;
    }

    public void addFilePath(String path) {
        filePaths.add(path);
    }

    /**
     * Clears the thread references and closes the zip writer; dropping the references does not
     * stop a thread that is still running.
     */
    public void close() {
        zipThread = null;
        unzipThread = null;
        try {
            if (zipWriter != null) {
                zipWriter.close();
                zipWriter = null;
            }
        } catch (IOException e) {
            VLog.d(TAG, "close zipOutputStream failed: " + e.getMessage());
        }
    }

    /**
     * Returns the live list itself, so callers see later additions.
     */
    public List<String> getFilePaths() {
        return filePaths;
    }

    /**
     * A null path counts as having no parent segment.
     */
    private boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        for (String seg : path.split("/")) {
            if ("..".equals(seg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Call this after queuing paths with addFilePath; the thread starts writing at once and blocks
     * whenever the pipe is full until readZipData drains it.
     */
    public void startZipping() throws IOException {
        pipes = ParcelFileDescriptor.createPipe();
        pipeInput =
                new ParcelFileDescriptor.AutoCloseInputStream(pipes[0]);
        zipWriter = new ZipWriter(new ParcelFileDescriptor.AutoCloseOutputStream(pipes[1]));
        zipThread = new ZipThread();
        zipThread.start();
    }

    /**
     * Must be called before writeUnzipData, because it creates the pipe streams that method uses
     * and the thread it starts; the thread is created here but not started.
     */
    public void startUnzipping() throws IOException {
        // 解压逻辑从此处开始
        ParcelFileDescriptor[] unZipPipe = ParcelFileDescriptor.createPipe();
        filePaths.clear();
        unzipInput =
                new ParcelFileDescriptor.AutoCloseInputStream(unZipPipe[0]);
        unzipOutput = new ParcelFileDescriptor.AutoCloseOutputStream(unZipPipe[1]);
        unzipThread = new UnzipThread();
    }

    // zip data transfers
    public int readZipData(byte[] buffer) throws IOException {
        // Blocks until ZipThread has written data, and returns -1 once ZipThread has closed the
        // write end.
        int t = pipeInput.read(buffer);
        VLog.d(TAG, "read files: " + t);
        return t;
    }

    public void closeZipInput(int i) {
        try {
            pipeInput.close();
        } catch (IOException e) {
            VLog.d(TAG, "close fileInputStream failed: " + e.getMessage());
        }
    }

    // unzip data transfers
    public void writeUnzipData(byte[] buffer, int off, int len) throws IOException {
        // The first call writes into the pipe and then starts UnzipThread; later calls skip the
        // start while the thread is alive.
        unzipOutput.write(buffer, off, len);
        if (!unzipThread.isAlive()) {
            unzipThread.start();
        }
    }

    /**
     * Closing the write end lets the reader reach end of stream, so UnzipThread's entry loop ends
     * and its cleanup runs.
     */
    public void finishUnzipWrite(int i) {
        if (unzipOutput != null) {
            try {
                unzipOutput.flush();
                unzipOutput.close();
            } catch (IOException e) {
                VLog.e(TAG, "writeFinish error." + e.getMessage());
            }
        }
    }
}
