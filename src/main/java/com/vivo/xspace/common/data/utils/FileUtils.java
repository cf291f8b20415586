/*
 * Small file helpers: recursive directory deletion, a MediaStore path lookup for a content Uri,
 * and whole-file text read and write. Read and write errors are logged instead of thrown, so
 * callers see an empty list or string, or a partly written file, with no signal.
 */
package com.vivo.xspace.common.data.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import app.compat.util.XSpaceLog;

public class FileUtils {

    /**
     * Recursively delete the directory {@code file} and everything in it.
     */
    public static void deleteRecursively(File file) {
        // Plain files and missing paths are ignored; only a directory is deleted.
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }

        File[] dirs = file.listFiles();
        if (dirs != null) {
            for (File currentDir : dirs) {
                if (currentDir.isFile()) {
                    // Delete results are not checked, so a child that cannot be removed leaves its
                    // parent directory in place without any notice.
                    currentDir.delete();
                } else if (currentDir.isDirectory()) {
                    deleteRecursively(currentDir);
                }
            }
        }
        // Runs only after the children are handled, since a non-empty directory cannot be deleted.
        file.delete();
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Only the DATA column is requested; if the result lacks it, getColumnIndex gives -1 and
        // null is returned.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    if (index > -1) {
                        // Only the first row is read; the finally below still closes the cursor on
                        // this early return.
                        return cursor.getString(index);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public static List<String> readAllLines(File file) {
        List<String> allLines = new ArrayList<>();
        BufferedReader bufferedReader = null;
        String line;
        try {
            // FileReader decodes with the platform default charset.
            bufferedReader = new BufferedReader(new FileReader(file));
            while ((line = bufferedReader.readLine()) != null) {
                allLines.add(line);
            }
        } catch (IOException e) {
            // A missing file or read error is logged and the lines read so far are returned, so a
            // missing file yields an empty list.
            XSpaceLog.logInfo("FileUtils", "readFileAllLines: " + e.getMessage());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    XSpaceLog.logInfo("FileUtils", "bufferedReader.close: " + e.getMessage());
                }
            }
        }
        return allLines;
    }

    public static String readFileText(File file) {
        List<String> lines = readAllLines(file);
        if (lines != null) {
            // Line breaks are dropped when joining: lines "a" and "b" come back as "ab", and an
            // empty or unreadable file gives "".
            if (lines.size() == 1) {
                return lines.get(0);
            } else {
                StringBuilder line = new StringBuilder();
                for (String l : lines) {
                    line.append(l);
                }
                return line.toString();
            }
        }
        return null;
    }

    public static void writeFile(String fileText, File file) {
        BufferedWriter bufferedWriter = null;
        try {
            // FileOutputStream truncates an existing file before writing, and the writer encodes
            // with the default charset.
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            // A null fileText throws NullPointerException, which this catch does not handle,
            // though the finally still closes the writer.
            bufferedWriter.write(fileText);
            bufferedWriter.flush();
        } catch (IOException e) {
            XSpaceLog.logError("FileUtils", "IOException: " + e.getMessage());
        } finally {
            // Closing also flushes any buffered text; a failure here is only logged.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    XSpaceLog.logError("FileUtils", "IOException: " + e.getMessage());
                }
            }
        }
    }
}
