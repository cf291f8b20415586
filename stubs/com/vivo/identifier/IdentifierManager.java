// Stand-in for the vendor identifier SDK class com.vivo.identifier.IdentifierManager (OAID black list; not on Maven Central).
package com.vivo.identifier;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class IdentifierManager {
    /** Entries "package:userId" kept out of OAID, held for this process. */
    private static final Set<String> sOaidBlackList = new LinkedHashSet<>();

    private IdentifierManager() {
    }

    public static boolean insertOAIDBLACK(Context context, List<String> pkgNameList) {
        if (context == null || pkgNameList == null || pkgNameList.isEmpty()) {
            return false;
        }
        synchronized (sOaidBlackList) {
            sOaidBlackList.addAll(pkgNameList);
        }
        return true;
    }

    /** One result per entry: true when it was on the list and is now removed. */
    public static List<Boolean> deleteOAIDBLACK(Context context, List<String> pkgNameList) {
        List<Boolean> result = new ArrayList<>();
        if (context == null || pkgNameList == null) {
            return result;
        }
        synchronized (sOaidBlackList) {
            for (String entry : pkgNameList) {
                result.add(sOaidBlackList.remove(entry));
            }
        }
        return result;
    }
}
