/*
 * Converts text to a lowercase phonetic spelling through a static method that is looked up by
 * reflection once, when the class loads, and splits a name into one spelling per char. If that
 * lookup fails, the stored Method is null and toFullSpell returns "" for every input.
 * splitToSpells then yields one empty string per char.
 */
package app.compat.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import vivo.util.VLog;

public class IndexUtils {
    private static final String TAG = "IndexUtils";
    private static final Method fullSpellMethod;

    static {
        Method method = null;
        try {
            Class cls = Class.forName("com.vivo.alphaindex.BBKCnToSpell");
            method = cls.getMethod("getFullSpell", String.class);
        } catch (Exception ex) {
            VLog.d(TAG, "getFullSpell error:" + ex.toString());
        }
        fullSpellMethod = method;
    }

    public static String toFullSpell(String text) {
        if (fullSpellMethod == null) {
            return "";
        }

        String spell = "";
        try {
            // The receiver is null, so getFullSpell must be static. Any invoke failure leaves
            // spell as "".
            spell = (String) fullSpellMethod.invoke(null, text);
        } catch (Exception ex) {
            VLog.d(TAG, "getFullSpell error:" + ex.toString());
        }
        if (spell == null) {
            return "";
        }

        // An empty spelling falls back to the input text. If invoke throws, for example, spell
        // stays "" and the text comes back unchanged instead of "".
        return TextUtils.isEmpty(spell) ? text : spell.toLowerCase();

    }

    /**
     * Only ASCII a-z and A-Z pass. An empty string returns true because the loop never runs.
     */
    public static boolean isAlphabetic(@NonNull String text) {
        char[] chars = text.toCharArray();
        for (char ch : chars) {
            if (!((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))) {
                return false;
            }
        }
        return true;
    }

    @NonNull
    public static List<String> splitToSpells(String name) {
        List<String> mAllSpellList = new ArrayList<String>();
        if (!TextUtils.isEmpty(name)) {
            char[] charArray = name.toCharArray();
            for (char ch : charArray) {
                // Each char is converted alone, so a surrogate pair is split into two separate
                // lookups.
                String chs = toFullSpell(ch + "");
                mAllSpellList.add(chs);
            }
        }

        return mAllSpellList;
    }

}
