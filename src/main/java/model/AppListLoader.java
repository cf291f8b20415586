/*
 * Builds the hide-apps list in three steps. First it gathers one ApplicationInfo per package from
 * launcher activities and from the hidden-app list. Then it drops this app and system or
 * privileged apps, and creates an AppItem for each remaining package plus one for its dual copy.
 * Finally it sorts the items. newItem fills the label, the spellings and the hidden state of one
 * entry. The LinkedHashMap keys on the package name, so a package with several launcher activities
 * appears only once.
 */
package model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.compat.util.IndexUtils;
import app.compat.util.PackageManagerCompat;

/**
 * Loads the apps that can be hidden: third-party apps with a launcher entry, their dual (clone)
 * entries, and the apps that are hidden already (those have no launcher entry while hidden).
 */
public class AppListLoader {

    /** Runs on a worker thread. Hidden apps come first, then the rest by spelling. */
    public static List<AppItem> loadApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Map<String, ApplicationInfo> apps = new LinkedHashMap<>();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> entries = pm.queryIntentActivities(launcher, 0);
        if (entries != null) {
            for (ResolveInfo info : entries) {
                ApplicationInfo appInfo = info.activityInfo.applicationInfo;
                // Among launcher entries, the first ApplicationInfo seen for a package is kept.
                if (!apps.containsKey(appInfo.packageName)) {
                    apps.put(appInfo.packageName, appInfo);
                }
            }
        }
        // A hidden-list entry replaces any launcher entry for the same package. A null result
        // simply adds nothing.
        List<ApplicationInfo> hiddenApps = PackageManagerCompat.getAllHiddenApplications(pm, 4);
        if (hiddenApps != null) {
            for (ApplicationInfo appInfo : hiddenApps) {
                apps.put(appInfo.packageName, appInfo);
            }
        }

        List<AppItem> items = new ArrayList<>();
        for (ApplicationInfo appInfo : apps.values()) {
            // This app itself and system or privileged apps are never offered.
            if (TextUtils.equals(appInfo.packageName, context.getPackageName())
                    || PackageManagerCompat.isSystemOrPrivilegedApp(pm, appInfo)) {
                continue;
            }
            items.add(newItem(context, pm, appInfo, false));
            // A package with a dual copy yields two items that share the same ApplicationInfo and
            // differ only in dual.
            if (PackageManagerCompat.hasDualPackage(context, appInfo.packageName)) {
                items.add(newItem(context, pm, appInfo, true));
            }
        }
        // Hidden items come first, then items by fullSpell. On a tie, such as the two entries of
        // one app, the main entry (dual false) sorts before the dual one. For example, a hidden
        // "zoom" precedes a visible "alpha", and the main "alpha" precedes its dual.
        Collections.sort(items, (a, b) -> {
            if (a.hidden != b.hidden) {
                return a.hidden ? -1 : 1;
            }
            int bySpell = a.fullSpell.compareTo(b.fullSpell);
            return bySpell != 0 ? bySpell : Boolean.compare(a.dual, b.dual);
        });
        return items;
    }

    private static AppItem newItem(Context context, PackageManager pm, ApplicationInfo appInfo, boolean dual) {
        AppItem item = new AppItem();
        item.packageName = appInfo.packageName;
        item.appInfo = appInfo;
        item.dual = dual;
        CharSequence label = appInfo.loadLabel(pm);
        // The package name stands in for the label when none loads.
        item.label = label == null ? appInfo.packageName : label.toString();
        // Without the ROM's spelling class, toFullSpell gives "" and the label itself is used.
        String spell = IndexUtils.toFullSpell(item.label);
        item.fullSpell = TextUtils.isEmpty(spell) ? item.label.toLowerCase(Locale.ROOT) : spell;
        // Each char of the label gets one spelling, falling back to the lower-cased char, so
        // spellList has as many entries as the label has chars; for example, "Ab" gives ["a", "b"]
        // when no spelling is found.
        List<String> spells = new ArrayList<>();
        for (char ch : item.label.toCharArray()) {
            String chSpell = IndexUtils.toFullSpell(String.valueOf(ch));
            spells.add(TextUtils.isEmpty(chSpell) ? String.valueOf(ch).toLowerCase(Locale.ROOT) : chSpell);
        }
        item.spellList = spells;
        // Hidden state is read per entry, so the main and dual copies of one package can differ.
        item.hidden = PackageManagerCompat.isVHidden(context, appInfo.packageName, dual);
        return item;
    }
}
