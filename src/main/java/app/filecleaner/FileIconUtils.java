/*
 * Maps a file path to the drawable resource id used as its icon. The path's extension comes from
 * FileTypeUtils.getFileExtension and is tested against a fixed chain of FileTypeUtils predicates.
 * The first match wins, so the order of the checks below decides the icon whenever two predicates
 * could match. A path that matches nothing gets file_icon_compressed, and so does a null or empty
 * path.
 */
package app.filecleaner;

import android.text.TextUtils;

import com.vivo.xspace.R;

public class FileIconUtils {
    public static int getDefaultIcon() {
        return R.drawable.archive_icon_file_typedir;
    }

    public static int getUnknownFileIcon() {
        return R.drawable.file_icon_other;
    }

    public static int getIconResForPath(String path) {
        return resolveIconRes(path);
    }

    private static int resolveIconRes(final String path) {
        // A null or empty path returns the same icon as the final fallback, before any extension
        // lookup runs.
        if (TextUtils.isEmpty(path)) {
            return R.drawable.file_icon_compressed;
        }

        // The extension is lowercase and has no leading dot, for example "tar.gz" for
        // "Backup.TAR.GZ". It is null when the name has no dot, and every predicate below then
        // returns false for it.
        final String ext = FileTypeUtils.getFileExtension(path);

        // Plain text files
        if (FileTypeUtils.isPlainText(ext)) {
            return R.drawable.file_icon_txt;
        }

        // This test takes the whole path and FileScanHelper's category code, not the extension, so
        // it can match a name with no extension. It runs after the text check, so a .txt file
        // keeps the text icon. It returns the same drawable as getDefaultIcon.
        if (FileTypeUtils.isTypeSix(path)) {
            return R.drawable.archive_icon_file_typedir;
        }

        // Word documents (.doc / .docx)
        if (FileTypeUtils.isWordDocument(ext)) {
            return R.drawable.file_icon_word;
        }

        // Spreadsheets (.xls / .xlsx)
        if (FileTypeUtils.isSpreadsheet(ext)) {
            return R.drawable.file_icon_wps_xls;
        }

        // Presentations (.ppt / .pptx)
        if (FileTypeUtils.isPresentation(ext)) {
            return R.drawable.file_icon_wps_ppt;
        }

        // PDF
        if (FileTypeUtils.isPdf(ext)) {
            return R.drawable.file_icon_pdf;
        }

        // vCard contacts
        if (FileTypeUtils.isVcard(ext)) {
            return R.drawable.file_icon_vcard;
        }

        // CSV
        if (FileTypeUtils.isCsv(ext)) {
            return R.drawable.file_icon_csv;
        }

        // Web pages (.html / .htm)
        if (FileTypeUtils.isWebPage(ext)) {
            return R.drawable.file_icon_web_page;
        }

        // Compressed archives
        if (FileTypeUtils.isCompressedArchive(ext)) {
            return R.drawable.file_icon_archive;
        }

        // ZIP files
        if (FileTypeUtils.isZip(ext)) {
            return R.drawable.file_icon_zip;
        }

        // RAR files
        if (FileTypeUtils.isRar(ext)) {
            return R.drawable.file_icon_rar;
        }

        // 7-Zip files
        if (FileTypeUtils.isSevenZip(ext)) {
            return R.drawable.file_icon_7z;
        }

        // vCalendar
        if (FileTypeUtils.isVcalendar(ext)) {
            return R.drawable.file_icon_vcal;
        }

        // This is true when ReflectionUtils reports an image MIME type or image file type for the
        // extension, and such files get file_icon_apk.
        if (FileTypeUtils.isOfficeType(ext)) {
            return R.drawable.file_icon_apk;
        }

        // isArchive matches audio MIME or file types, and isDiscImage matches the fixed list vms,
        // sns, svs and cue; both get file_icon_default.
        if (FileTypeUtils.isArchive(ext) || FileTypeUtils.isDiscImage(ext)) {
            return R.drawable.file_icon_default;
        }

        // Video
        if (FileTypeUtils.isVideoType(ext) || path.endsWith(".video")) {
            return R.drawable.file_icon_other;
        }

        // Messages (.sms)
        if (FileTypeUtils.isSms(ext)) {
            return R.drawable.file_icon_sms;
        }

        // eBooks (.umd / .chm / .epub / .ebk3)
        if (FileTypeUtils.isEbook(ext)) {
            return R.drawable.file_icon_ebook;
        }

        // Certificates
        if (FileTypeUtils.isCertificate(ext)) {
            return R.drawable.file_icon_certificate;
        }

        // Fallback
        return R.drawable.file_icon_compressed;
    }
}
