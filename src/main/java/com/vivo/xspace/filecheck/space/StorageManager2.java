/*
 * Computes storage sizes for a set of space item types and lists per-app data sizes across the
 * main, secret and clone users, all through one shared SpaceStorageHelper. computeSizes runs
 * filterIsolatedTypes first, which strips every type with a file filter code out of the caller's
 * map when there are two or more of them; computeIsolatedTypeSizes then sizes those together in
 * one calcIsolateSizes call. The remaining types are then computed one by one with
 * SpaceItemType.compute. Results come back as a SparseArray keyed by each type's int type field.
 * When EnvironmentUtils.isFtRom141Plus is false, every public query returns an empty, zero, false
 * or null result instead.
 */
package com.vivo.xspace.filecheck.space;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.SparseArray;

import androidx.annotation.WorkerThread;

import app.filecleaner.SizeFormatter;

import com.vivo.xspace.common.data.utils.UserHandleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.compat.util.EnvironmentUtils;
import app.compat.util.PackageManagerCompat;

import app.fileutil.ProfileUserUtils;

import vivo.util.VLog;

/**
 * StorageManager module
 * @Description 文件存储管理器，空间大小计算对外接口类
 *
 */

public class StorageManager2  {
        private static final String TAG = "XspaceStorageManager";
        /**
         * Application context when one exists, otherwise the context passed to the constructor;
         * every public method passes this to the helper.
         */
        private Context appContext;
        /**
         * Single helper reused by every size query for the life of the singleton.
         */
        private SpaceStorageHelper calculator;
        private static StorageManager2 sInstance;

        private StorageManager2(Context context) {
                Context tempContext = context.getApplicationContext();
                appContext = tempContext == null ? context : tempContext;
                calculator = new SpaceStorageHelper(context);
        }

        /**
         * Fills sizes for all file-typed entries with one helper call instead of one per type.
         * Each key is mapped to its convertFileType code in a SparseArray seeded with 0,
         * calcIsolateSizes fills that array, and the sizes are copied back into typeSizes under
         * the original keys.
         */
        private static void computeIsolatedTypeSizes(Context context, SpaceStorageHelper calculator,
                                                     Map<SpaceItemType, Long> typeSizes) {
                VLog.d(TAG, "compute multi isolate type files begin");
                SparseArray<Long> fileSizes = new SparseArray<>();
                for (Map.Entry<SpaceItemType, Long> entry : typeSizes.entrySet()) {
                        SpaceItemType type = entry.getKey();
                        int fileFilterType = type.convertFileType();
                        // Types whose code is -999 take no part in the batch and keep their
                        // current value.
                        if (fileFilterType != -999) {
                                fileSizes.put(fileFilterType, 0L);
                        }
                }
                // Must run after the seeding loop, because the helper only sees the codes already
                // present as keys.
                calculator.calcIsolateSizes(context, fileSizes);
                StringBuilder str = new StringBuilder();
                str.append("isolate files>>>>>>>>>>>>>>");
                for (Map.Entry<SpaceItemType, Long> entry : typeSizes.entrySet()) {
                        SpaceItemType type = entry.getKey();
                        int fileFilterType = type.convertFileType();
                        if (fileFilterType != -999) {
                                // A code the helper did not fill reads back as 0; two types
                                // sharing one code get the same size.
                                long fileSize = fileSizes.get(fileFilterType, 0L);
                                str.append("file type is " + fileFilterType + ",filesize is " + fileSize + ",");
                                // Replacing the value of an existing key is not a structural
                                // change, so this put inside the entrySet loop does not throw
                                // ConcurrentModificationException.
                                typeSizes.put(entry.getKey(), fileSize);
                        }
                }

                VLog.d(TAG, "compute multi isolate type files end,data is:" + str.toString());
        }

        /**
         * Produces type-to-size results; the typeSizes argument may be replaced by a default map
         * and loses its file-typed entries along the way.
         */
        private SparseArray<Long> computeSpaceSizes(Context context,
                                                    SpaceStorageHelper calculator,
                                                    LinkedHashMap<SpaceItemType, Long> typeSizes) {

                if (!EnvironmentUtils.isFtRom141Plus) {
                        return new SparseArray<Long>();
                }
                VLog.d(TAG, "compute space begin");

                // Null when fewer than two file-typed entries exist; in that case nothing is
                // removed and every type is computed individually below.
                Map<SpaceItemType, Long> isolateTypeSizes = filterIsolatedTypes(typeSizes);
                int isolateTypeCount = 0;
                if (isolateTypeSizes != null && !isolateTypeSizes.isEmpty()) {
                        isolateTypeCount = isolateTypeSizes.size();
                }
                if (isolateTypeCount > 0) {
                        computeIsolatedTypeSizes(context, calculator, isolateTypeSizes);
                        // Isolated entries are inserted first so they come first in iteration
                        // order; typeSizes no longer holds them, so the second putAll adds only
                        // the rest. Their order among themselves follows the HashMap and is
                        // unspecified.
                        LinkedHashMap<SpaceItemType, Long> clearedTypeSizes = new LinkedHashMap<>();
                        clearedTypeSizes.putAll(isolateTypeSizes);
                        clearedTypeSizes.putAll(typeSizes);
                        typeSizes = clearedTypeSizes;
                }

                SparseArray<Long> result = new SparseArray<Long>(typeSizes.size());
                int index = 0;

                // isolated types come first and are already computed
                for (Map.Entry<SpaceItemType, Long> entry : typeSizes.entrySet()) {

                        SpaceItemType type = entry.getKey();
                        // Example: with 3 isolated types the first 3 iterations (index 0 to 2)
                        // skip compute, because their sizes are already set; from index 3 on each
                        // type computes its own size.
                        if (index >= isolateTypeCount) {
                                type.compute(context, calculator, typeSizes);
                        }
                        // The value is read from the entry after compute has run on the same map,
                        // so a size compute stored for this key is what goes into the result.
                        result.put(type.type, entry.getValue());
                        index++;
                }
                VLog.d(TAG, "compute space end");
                return result;
        }

        /**
         * Moves every file-typed entry out of typeSizes into a new map valued 0 and returns it, or
         * returns null when at most one such entry exists.
         */
        private Map<SpaceItemType, Long> filterIsolatedTypes(LinkedHashMap<SpaceItemType, Long> typeSizes) {
                Map<SpaceItemType, Long> isolateTypeSizes = null;
                VLog.d(TAG, "filter multi isolate types begin");

                // A request containing TYPE_USED or TYPE_MAIN_SYSTEM is widened to the full
                // default map, which discards the caller's own entries.
                if (typeSizes.containsKey(SpaceItemType.TYPE_USED)
                        || typeSizes.containsKey(SpaceItemType.TYPE_MAIN_SYSTEM)) {
                        typeSizes.clear();
                        typeSizes.putAll(getDefaultSizeMap());
                }
                int fileCount = 0;
                for (Map.Entry<SpaceItemType, Long> entry : typeSizes.entrySet()) {
                        int fileFilterType = entry.getKey().convertFileType();
                        if (fileFilterType != -999) {
                                fileCount++;
                        }
                }

                // With exactly one file-typed entry there is nothing to batch, so it stays in
                // typeSizes and is computed on its own.
                if (fileCount > 1) {
                        isolateTypeSizes = new HashMap<SpaceItemType, Long>();
                        Iterator<Map.Entry<SpaceItemType, Long>> iterator = typeSizes.entrySet().iterator();
                        while (iterator.hasNext()) {
                                Map.Entry<SpaceItemType, Long> entry = iterator.next();
                                int fileFilterType = entry.getKey().convertFileType();
                                if (fileFilterType != -999) {
                                        isolateTypeSizes.put(entry.getKey(), 0L);
                                        // Removing through the iterator is the only way to drop
                                        // entries during this loop without a
                                        // ConcurrentModificationException.
                                        iterator.remove();
                                }
                        }
                        return isolateTypeSizes;
                }
                VLog.d(TAG, "filter multi isolate types end");
                return isolateTypeSizes;
        }

        /**
         * Lazily creates the single instance under a class lock; the context given on later calls
         * is ignored.
         */
        public static StorageManager2 getInstance(Context context) {
                if (sInstance == null) {
                        synchronized(StorageManager2.class) {
                                if (sInstance == null) {
                                        sInstance = new StorageManager2(context);
                                }
                        }
                }
                return sInstance;
        }

        /**
         * The package name goes in the label slot and the user id in the color slot;
         * getAppSizeDetails reads them back as entry.label and entry.color.
         */
        private static LegendItem createMainUserEntry(int mainUserId, String pkg) {
                return new LegendItem(pkg, mainUserId);
        }

        private static LegendItem createSecretEntry(int secret, String pkg) {
                return new LegendItem(pkg, secret);
        }

        private static LegendItem createCloneEntry(int clone, String pkg) {
                return new LegendItem(pkg, clone);
        }

        /**
         * Sizes one type by handing compute a one-entry map seeded with 0; a missing or removed
         * key yields 0.
         */
        public long computeSize(SpaceItemType type) {
                if (!EnvironmentUtils.isFtRom141Plus) {
                        return 0L;
                }
                HashMap<SpaceItemType, Long> map = new HashMap<>();
                map.put(type, 0L);
                type.compute(appContext, calculator, map);
                return map.getOrDefault(type, 0L);
        }

        /*
         * 计算默认类别大小数据
         */
        @WorkerThread
        public SparseArray<Long> computeDefaultSizes() {
                VLog.d(TAG, "compute default map begin");
                // Goes through the same path as computeSizes, so TYPE_USED in the default map
                // keeps it at the full default set.
                return computeSizes(getDefaultSizeMap());
        }

        /**
         * Initializes SizeFormatter before any computation; any exception is logged and turned
         * into an empty result, so callers cannot tell a failure from an empty request.
         */
        @WorkerThread
        public SparseArray<Long> computeSizes(LinkedHashMap<SpaceItemType, Long> typeSizes) {
                try {
                        SizeFormatter.init(appContext);
                        SparseArray<Long> result = computeSpaceSizes(appContext, calculator, typeSizes);
                        return result;
                } catch (Exception e) {
                        VLog.e(TAG, "compute size error" + e);
                        return new SparseArray<Long>();
                }
        }

        /**
         * 获取应用详细使用情况
         * @return StorageInfo列表
         */
        public List<StorageInfo> getAppSizeDetails() {
                // Null here, unlike the empty list returned when the flag is true but nothing is
                // found.
                if (!EnvironmentUtils.isFtRom141Plus) {
                        return null;
                }
                VLog.d(TAG, "compute app size details begin");
                List<LegendItem> entries = new ArrayList<>();
                // The boolean picks the package list: false for the main user, true for the secret
                // user.
                List<String> mainPkgs = calculator.getInstalledPackageNames(appContext, false);
                int mainUser = UserHandleUtils.getMyUserId();
                if (mainPkgs != null && !mainPkgs.isEmpty()) {
                        entries.addAll(mainPkgs.stream()
                                .map(n -> createMainUserEntry(mainUser, n)).collect(Collectors.toList()));
                }
                List<String> secretPkgs = calculator.getInstalledPackageNames(appContext, true);
                int secret = PackageManagerCompat.getDualUserId(appContext);
                // Secret-user packages are skipped when the dual user id is -10000.
                if (secretPkgs != null && !secretPkgs.isEmpty() && secret != -10000) {
                        entries.addAll(secretPkgs.stream().
                                map(n -> createSecretEntry(secret, n)).collect(Collectors.toList()));
                }
                // Clone packages are read for the profile user id as it is held by
                // ProfileUserUtils when this runs.
                int clone = ProfileUserUtils.profileUserId;
                List<String> clonePkgs = calculator.getPackageNamesByUser(appContext, clone);
                if (clonePkgs != null && !clonePkgs.isEmpty()) {
                        entries.addAll(clonePkgs.stream().
                                map(n -> createCloneEntry(clone, n)).collect(Collectors.toList()));
                }

                List<StorageInfo> result = new ArrayList<>();
                // One try covers the whole loop, so an exception on any package ends the loop;
                // entries already added are still returned.
                try {
                        for (LegendItem entry : entries) {
                                ApplicationInfo info = PackageManagerCompat
                                        .getApplicationInfoAsUser(appContext,
                                                entry.label, 256, entry.color);
                                // An entry counts as secret when its user id equals the dual user
                                // id.
                                result.add(new StorageInfo(info.name,
                                        calculator.getAppDataSize(info, entry.color),
                                        entry.color == secret,info.packageName));
                        }
                } catch (Exception e) {
                        VLog.e(TAG, "get app size error:" + e);
                }

                VLog.d(TAG, "compute app size details end");
                return result;
        }

        /**
         * Insertion order: the seven default file types from putDefaultTypes, then super secret,
         * app, total, available, used and main system.
         */
        public LinkedHashMap<SpaceItemType, Long> getDefaultSizeMap() {
                LinkedHashMap<SpaceItemType, Long> defaultSizeMap = new LinkedHashMap<>();
                putDefaultTypes(defaultSizeMap);
                defaultSizeMap.put(SpaceItemType.TYPE_SUPER_SECRET, 0L);
                defaultSizeMap.put(SpaceItemType.TYPE_APP, 0L);
                defaultSizeMap.put(SpaceItemType.TYPE_TOTAL, 0L);
                defaultSizeMap.put(SpaceItemType.TYPE_AVAIABLE, 0L);
                defaultSizeMap.put(SpaceItemType.TYPE_USED, 0L);
                defaultSizeMap.put(SpaceItemType.TYPE_MAIN_SYSTEM, 0L);
                return defaultSizeMap;
        }


        /**
         * Forwards the categories to calcIsolateSizeDetail; does nothing when the flag is false.
         */
        public void setProgressCallbacks(SparseArray<SpaceCategory> categories) {
                if (!EnvironmentUtils.isFtRom141Plus) {
                        return;
                }
                calculator.calcIsolateSizeDetail(appContext, categories);
        }

        /**
         * Sets each default file type to 0, overwriting any value the map already held; a null map
         * is ignored.
         */
        public void putDefaultTypes(Map<SpaceItemType, Long> map) {
                if (map == null) {
                        return;
                }
                map.put(SpaceItemType.TYPE_OTHERS, 0L);
                map.put(SpaceItemType.TYPE_DOC, 0L);
                map.put(SpaceItemType.TYPE_IMAGE, 0L);
                map.put(SpaceItemType.TYPE_VIDEO, 0L);
                map.put(SpaceItemType.TYPE_AUDIO, 0L);
                map.put(SpaceItemType.TYPE_ZIPS, 0L);
                map.put(SpaceItemType.TYPE_APKS, 0L);
        }

        public boolean hasSpecialSpace() {
                if (!EnvironmentUtils.isFtRom141Plus) {
                        return false;
                }
                // Short-circuits, so the super-secret size is only computed when no isolated files
                // are found.
                return isSecretSpaceOpened() || hasSuperSecretData();
        }

        public boolean isSecretSpaceOpened() {
                if (!EnvironmentUtils.isFtRom141Plus) {
                        return false;
                }
                return calculator.hasIsolateFiles(appContext);
        }

        public boolean hasSuperSecretData() {
                if (!EnvironmentUtils.isFtRom141Plus) {
                        return false;
                }
                return (computeSize(SpaceItemType.TYPE_SUPER_SECRET) > 0);
        }
}
