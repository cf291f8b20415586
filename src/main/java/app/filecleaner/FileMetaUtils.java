/*
 * Looks up file facts from a path's extension through two tables built once when the class loads:
 * extension to FileInfo, and MIME type to file-type code. Path lookups take the extension from
 * FileTypeUtils.getFileExtension and read the first table, while getMimeCode reads the second. The
 * is*Code range checks turn a code into one of the MEDIA_* groups, and the is* checks compare a
 * group value.
 */
package app.filecleaner;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Classifies a file by its extension: the MIME type, a numeric file-type code and the media group
 * the code belongs to. Codes: 1-10 audio, 21-30 video, 31-40 image, 400-410 documents (the office
 * codes FileOpenUtils maps to the viewers' file_type), 500 apk, 600-609 archives.
 */
public class FileMetaUtils {
    /**
     * Media group values returned by getMediaType; MEDIA_OTHER covers code 0 and every code
     * outside the listed ranges.
     */
    public static final int MEDIA_OTHER = 0;
    public static final int MEDIA_IMAGE = 1;
    public static final int MEDIA_VIDEO = 2;
    public static final int MEDIA_AUDIO = 3;
    public static final int MEDIA_DOCUMENT = 4;
    public static final int MEDIA_APK = 5;
    public static final int MEDIA_ARCHIVE = 6;

    /**
     * Filled only by add() inside the static block and only read afterwards.
     */
    private static final Map<String, FileInfo> EXT_TABLE = new HashMap<>();
    /**
     * Keys are lowercase MIME types, and getMimeCode lowercases its argument before the lookup.
     */
    private static final Map<String, Integer> MIME_TABLE = new HashMap<>();

    /**
     * What is known about one file name: its MIME type and file-type code.
     */
    public static class FileInfo {
        /**
         * The MIME type as listed in the table; several extensions can share one, as htm and html
         * do.
         */
        public final String mimeType;
        public final int fileType;

        FileInfo(String mimeType, int fileType) {
            this.mimeType = mimeType;
            this.fileType = fileType;
        }
    }

    /**
     * A later entry for an extension replaces an earlier one, but a MIME type keeps the code of
     * its first entry: jpg adds image/jpeg as 31, and the later jpeg line leaves it at 31.
     */
    private static void add(String ext, String mimeType, int fileType) {
        EXT_TABLE.put(ext, new FileInfo(mimeType, fileType));
        if (!MIME_TABLE.containsKey(mimeType)) {
            MIME_TABLE.put(mimeType, fileType);
        }
    }

    static {
        add("mp3", "audio/mpeg", 1);
        add("m4a", "audio/mp4", 2);
        add("wav", "audio/x-wav", 3);
        add("amr", "audio/amr", 4);
        add("awb", "audio/amr-wb", 5);
        add("wma", "audio/x-ms-wma", 6);
        add("ogg", "audio/ogg", 7);
        add("aac", "audio/aac", 8);
        add("mka", "audio/x-matroska", 9);
        add("flac", "audio/flac", 10);
        add("mp4", "video/mp4", 21);
        add("m4v", "video/x-m4v", 22);
        add("3gp", "video/3gpp", 23);
        add("3g2", "video/3gpp2", 24);
        add("wmv", "video/x-ms-wmv", 25);
        add("asf", "video/x-ms-asf", 26);
        add("mkv", "video/x-matroska", 27);
        add("ts", "video/mp2ts", 28);
        add("avi", "video/avi", 29);
        add("webm", "video/webm", 30);
        add("jpg", "image/jpeg", 31);
        add("jpeg", "image/jpeg", 31);
        add("gif", "image/gif", 32);
        add("png", "image/png", 33);
        add("bmp", "image/x-ms-bmp", 34);
        add("wbmp", "image/vnd.wap.wbmp", 35);
        add("webp", "image/webp", 36);
        add("heic", "image/heif", 37);
        add("heif", "image/heif", 37);
        add("txt", "text/plain", 400);
        add("html", "text/html", 401);
        add("htm", "text/html", 401);
        add("pdf", "application/pdf", 402);
        add("doc", "application/msword", 403);
        add("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", 404);
        add("xls", "application/vnd.ms-excel", 405);
        add("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", 406);
        add("csv", "text/comma-separated-values", 407);
        add("ppt", "application/vnd.ms-powerpoint", 408);
        add("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", 409);
        add("rtf", "application/rtf", 410);
        add("apk", "application/vnd.android.package-archive", 500);
        add("zip", "application/zip", 600);
        add("rar", "application/x-rar-compressed", 601);
        add("7z", "application/x-7z-compressed", 602);
        add("tar", "application/x-tar", 603);
        add("tar.gz", "application/x-gtar-compressed", 604);
        add("tgz", "application/x-gtar-compressed", 604);
        add("gz", "application/gzip", 605);
        add("tar.bz2", "application/x-bzip2", 606);
        add("bz2", "application/x-bzip2", 606);
        add("jar", "application/java-archive", 607);
    }

    /**
     * Returns null for a path without a known extension.
     */
    public static FileInfo getFileInfo(String path) {
        String ext = FileTypeUtils.getFileExtension(path);
        // An empty or null extension ends the lookup before the table is read; otherwise the
        // extension must equal a key exactly, and all keys are lowercase.
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        return EXT_TABLE.get(ext);
    }

    public static String getMimeType(String path) {
        FileInfo info = getFileInfo(path);
        return info == null ? null : info.mimeType;
    }

    /**
     * The file-type code of a path, 0 when the extension is unknown.
     */
    public static int getFileTypeCode(String path) {
        FileInfo info = getFileInfo(path);
        return info == null ? 0 : info.fileType;
    }

    /**
     * The file-type code of a MIME type, 0 when the type is unknown.
     */
    public static int getMimeCode(String mimeType) {
        // Lowercasing lets "IMAGE/PNG" match, and a null mimeType skips the lookup and gives 0.
        Integer code = mimeType == null ? null : MIME_TABLE.get(mimeType.toLowerCase());
        return code == null ? 0 : code;
    }

    public static boolean isAudioCode(int code) {
        // The ranges are disjoint and wider than the codes in the table; image allows up to 40
        // although 37 is the highest used, and codes in the gaps, like 15, belong to no group.
        return code >= 1 && code <= 10;
    }

    public static boolean isVideoCode(int code) {
        return code >= 21 && code <= 30;
    }

    public static boolean isImageCode(int code) {
        return code >= 31 && code <= 40;
    }

    public static boolean isDocumentCode(int code) {
        return code >= 400 && code <= 410;
    }

    public static boolean isApkCode(int code) {
        return code == 500;
    }

    public static boolean isCompressCode(int code) {
        return code >= 600 && code <= 609;
    }

    /**
     * The media group (MEDIA_*) of a file-type code.
     */
    public static int getMediaType(int fileType) {
        // Checks run image first, but because the ranges do not overlap, the order does not change
        // the result. For example, 404 (docx) fails image, video and audio and returns
        // MEDIA_DOCUMENT, while 0 from an unknown extension falls through to MEDIA_OTHER.
        if (isImageCode(fileType)) {
            return MEDIA_IMAGE;
        }
        if (isVideoCode(fileType)) {
            return MEDIA_VIDEO;
        }
        if (isAudioCode(fileType)) {
            return MEDIA_AUDIO;
        }
        if (isDocumentCode(fileType)) {
            return MEDIA_DOCUMENT;
        }
        if (isApkCode(fileType)) {
            return MEDIA_APK;
        }
        return isCompressCode(fileType) ? MEDIA_ARCHIVE : MEDIA_OTHER;
    }

    /**
     * These compare a media group from getMediaType, not a file-type code: isImage(31) is false,
     * since 31 is not MEDIA_IMAGE.
     */
    public static boolean isImage(int mediaType) {
        return mediaType == MEDIA_IMAGE;
    }

    public static boolean isVideo(int mediaType) {
        return mediaType == MEDIA_VIDEO;
    }

    public static boolean isAudio(int mediaType) {
        return mediaType == MEDIA_AUDIO;
    }

    public static boolean isDocument(int mediaType) {
        return mediaType == MEDIA_DOCUMENT;
    }

    public static boolean isApk(int mediaType) {
        return mediaType == MEDIA_APK;
    }

    public static boolean isArchive(int mediaType) {
        return mediaType == MEDIA_ARCHIVE;
    }
}
