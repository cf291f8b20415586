package app.filecleaner;

import android.text.TextUtils;

/**
 * Tells whether a media row lies in its owner package's own app-specific folders on shared storage
 * (Android/data, Android/media or Android/obb of that package). Such files are the app's private
 * working files, so the hidden-file listings and sizes skip them.
 */
public class OwnFileChecker {
    public static boolean isOwnFilePath(String owner, String path) {
        if (TextUtils.isEmpty(owner) || TextUtils.isEmpty(path)) {
            return false;
        }
        return path.contains("/Android/data/" + owner + "/")
                || path.contains("/Android/media/" + owner + "/")
                || path.contains("/Android/obb/" + owner + "/");
    }
}
