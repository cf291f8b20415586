/*
 * Classifies files by name. It pulls a lowercase extension from a name, matches it against fixed
 * lists or against MIME and file-type lookups in ReflectionUtils, and tells whether a file or any
 * folder above it starts with a dot. The list predicates compare without case and return false for
 * null. The lookup predicates build the name "a.<ext>", so only the extension drives the lookup.
 */
package app.filecleaner;

import android.os.Build;

import java.io.File;

import app.compat.util.ReflectionUtils;

public class FileTypeUtils {
    /**
     * Returns true when the file's own name or any ancestor's name starts with a dot; for example,
     * "/sdcard/.cache/a.jpg" is true via ".cache". The walk stops when getParentFile returns null,
     * so a relative path is checked only up to its first part.
     */
    public static boolean isHiddenFileOrAncestor(File file) {
        if (isHiddenFile(file)) {
            return true;
        }
        File parent = file.getParentFile();
        while (parent != null) {
            if (isDotFile(parent)) {
                return true;
            }
            parent = parent.getParentFile();
        }
        return false;
    }

    public static String getFileExtension(String fileName) {
        String ext = null;
        // A null or empty name, or a name with no dot, yields null.
        if (fileName != null && fileName.length() > 0) {
            String lowerName = fileName.toLowerCase();
            int lastDot = lowerName.lastIndexOf(".");
            if (lastDot < 0) {
                ext = null;
            } else {
                ext = lowerName.substring(lastDot);
                String stem = lowerName.substring(0, lastDot);
                if (stem != null && stem.length() > 0) {
                    int stemDot = stem.lastIndexOf(".");
                    if (stemDot >= 0) {
                        String stemExt = stem.substring(stemDot);
                        // When the part before the last dot ends in ".tar", the extension widens
                        // to cover both parts, so "x.tar.bz2" gives ".tar.bz2". Only ".tar" widens
                        // this way; "x.backup.gz" stays ".gz".
                        if (stemExt != null && stemExt.length() > 0 && ".tar".equalsIgnoreCase(stemExt)) {
                            ext = lowerName.substring(stemDot);
                        }
                    }
                }
            }
        }
        // Drops the leading dot. A name ending in a dot gives "." of length 1, which is returned
        // as is, so "file." yields ".".
        return (ext == null || ext.length() <= 1) ? ext : ext.substring(1);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isSevenZip(String fileType) {
        return "7z".equalsIgnoreCase(fileType);
    }

    public static boolean isAndroidQOrLater() {
        // API level 29 is Android 10 (Q).
        return getSdkVersion() >= 29;
    }

    /**
     * Unlike the other predicates, this takes the full path and depends on FileScanHelper's
     * category code 6.
     */
    public static boolean isTypeSix(String path) {
        return FileScanHelper.getFileCategory(path) == 6;
    }

    public static boolean isArchive(String ext) {
        if (ext != null && ext.length() > 0) {
            // The audio MIME check runs only on API 29 and later, while the file-type check runs
            // on every version; either one can yield true.
            String mime = ReflectionUtils.getMimeType("a." + ext);
            if (isAndroidQOrLater() && ReflectionUtils.isAudioMimeType(mime)) {
                return true;
            }
            if (ReflectionUtils.isAudioFileType(ReflectionUtils.getFileType(mime))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCompressedArchive(String str) {
        if (str == null || str.length() <= 0) {
            return false;
        }
        // The two-part forms "tar.gz" and "tar.bz2" appear because getFileExtension keeps the
        // ".tar" prefix for them.
        return "ar".equalsIgnoreCase(str) || "cpio".equalsIgnoreCase(str) || "jar".equalsIgnoreCase(str) || "tar".equalsIgnoreCase(str) || "tar.gz".equalsIgnoreCase(str) || "tgz".equalsIgnoreCase(str) || "gz".equalsIgnoreCase(str) || "tar.bz2".equalsIgnoreCase(str) || "tbz2".equalsIgnoreCase(str) || "bz2".equalsIgnoreCase(str);
    }

    public static boolean isCertificate(String fileType) {
        return "crt".equalsIgnoreCase(fileType);
    }

    public static boolean isCsv(String fileType) {
        return "csv".equalsIgnoreCase(fileType);
    }

    private static boolean isDotFile(File file) {
        return file.getName().startsWith(".");
    }

    public static boolean isWordDocument(String fileType) {
        return "doc".equalsIgnoreCase(fileType) || "docx".equalsIgnoreCase(fileType);
    }

    /**
     * Uses the same dot test as isDotFile: this one is applied to the file itself, and isDotFile
     * to its ancestors.
     */
    private static boolean isHiddenFile(File file) {
        return file.getName().startsWith(".");
    }

    public static boolean isWebPage(String fileType) {
        return "html".equalsIgnoreCase(fileType) || "htm".equalsIgnoreCase(fileType);
    }

    public static boolean isDiscImage(String fileType) {
        return "vms".equalsIgnoreCase(fileType) || "sns".equalsIgnoreCase(fileType) || "svs".equalsIgnoreCase(fileType) || "cue".equalsIgnoreCase(fileType);
    }

    public static boolean isOfficeType(String ext) {
        if (ext != null && ext.length() > 0) {
            // Uses the same lookup as isArchive, but tests for image MIME and file types.
            String mime = ReflectionUtils.getMimeType("a." + ext);
            if (isAndroidQOrLater() && ReflectionUtils.isImageMimeType(mime)) {
                return true;
            }
            if (ReflectionUtils.isImageFileType(ReflectionUtils.getFileType(mime))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPdf(String fileType) {
        return "pdf".equalsIgnoreCase(fileType);
    }

    public static boolean isPresentation(String fileType) {
        return "ppt".equalsIgnoreCase(fileType) || "pptx".equalsIgnoreCase(fileType);
    }

    public static boolean isRar(String fileType) {
        return "rar".equalsIgnoreCase(fileType);
    }

    public static boolean isEbook(String resExt) {
        return "umd".equalsIgnoreCase(resExt) || "chm".equalsIgnoreCase(resExt) || "epub".equalsIgnoreCase(resExt) || "ebk3".equalsIgnoreCase(resExt);
    }


    public static boolean isSms(String fileType) {
        return "sms".equalsIgnoreCase(fileType);
    }

    public static boolean isPlainText(String fileType) {
        return "txt".equalsIgnoreCase(fileType);
    }

    public static boolean isVcard(String fileType) {
        return "vcf".equalsIgnoreCase(fileType);
    }

    public static boolean isVcalendar(String fileType) {
        return "vcs".equalsIgnoreCase(fileType);
    }

    public static boolean isVideoType(String ext) {
        if (ext != null && ext.length() > 0) {
            // Uses the same lookup again, testing for video MIME and file types.
            String mime = ReflectionUtils.getMimeType("a." + ext);
            if (isAndroidQOrLater() && ReflectionUtils.isVideoMimeType(mime)) {
                return true;
            }
            if (ReflectionUtils.isVideoFileType(ReflectionUtils.getFileType(mime))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSpreadsheet(String fileType) {
        return "xls".equalsIgnoreCase(fileType) || "xlsx".equalsIgnoreCase(fileType);
    }

    public static boolean isZip(String fileType) {
        return "zip".equalsIgnoreCase(fileType);
    }
}
