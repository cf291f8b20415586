/*
 * Computes one storage category of a space breakdown per enum constant; each constant's compute
 * writes its own entry into a shared Map<SpaceItemType, Long> using values read from a
 * SpaceStorageHelper. File categories ask the helper for an isolated size keyed by
 * convertFileType, while apps, secret box, available and total each call their own helper method.
 * TYPE_USED and TYPE_MAIN_SYSTEM only derive values from entries already in the map, so call order
 * matters: TYPE_USED sums whatever isItem entries exist when it runs, and TYPE_MAIN_SYSTEM needs
 * TYPE_TOTAL, TYPE_AVAIABLE and TYPE_USED present first, treating any missing one as zero.
 */
package com.vivo.xspace.filecheck.space;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Pair;

import com.vivo.xspace.common.data.utils.UserHandleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.compat.util.PackageManagerCompat;
import app.fileutil.ProfileUserUtils;
import vivo.util.VLog;

/**
 * The first constructor argument is the key that SpacePieChart.updateData looks up in its
 * SparseArray (1 image, 9 total, and so on); the second says whether the size counts toward
 * TYPE_USED.
 */
public enum SpaceItemType {

    TYPE_IMAGE(1, true) {

        @Override
        public int convertFileType() {
            return 1;
        }

        @Override
        public void compute(Context context, SpaceStorageHelper storageHelper, Map<SpaceItemType, Long> map) {
            // Each file-category constant follows this pattern: the helper is queried with this
            // constant's convertFileType code and the result overwrites any earlier entry for the
            // constant.
            long imageSize = storageHelper.getIsolateSizeByType(context, convertFileType());
            VLog.d(TAG, "get image size=" + imageSize);
            map.put(this, Long.valueOf(imageSize));
        }
    },
    TYPE_VIDEO(2, true) {
        @Override
        public int convertFileType() {
            return 2;
        }

        @Override
        public void compute(Context context, SpaceStorageHelper storageHelper, Map<SpaceItemType, Long> map) {
            long videoSize = storageHelper.getIsolateSizeByType(context, convertFileType());
            VLog.d(TAG, "get video size=" + videoSize);

            map.put(this, Long.valueOf(videoSize));
        }
    },
    TYPE_DOC(3, true) {
        @Override
        public int convertFileType() {
            return 3;
        }

        @Override
        public void compute(Context context, SpaceStorageHelper storageHelper, Map<SpaceItemType, Long> map) {
            long docSize = storageHelper.getIsolateSizeByType(context, convertFileType());
            VLog.d(TAG, "get doc size=" + docSize);

            map.put(this, Long.valueOf(docSize));
        }
    },

    /**
     * Does not override convertFileType, so it returns -999, but this compute never uses it.
     */
    TYPE_APP(5, true) {
        @Override
        public void compute(Context context, SpaceStorageHelper storageHelper, Map<SpaceItemType, Long> map) {
            VLog.d(TAG, "get total app size begin");
            // Collects (package name, user id) pairs across up to three users so a package
            // installed in several users is counted once per user.
            List<LegendItem> list = new ArrayList<>();

            // 加载主空间应用
            List<String> packages = storageHelper.getInstalledPackageNames(context, false);
            int userId = UserHandleUtils.getMyUserId();
            // A null or empty package list adds nothing for that user; it is not an error.
            if (packages != null && !packages.isEmpty()) {
                list.addAll(packages.stream().map(s -> new LegendItem(s, userId)).collect(Collectors.toList()));
            }

            // 加载分身空间应用，-10000 表示没有分身空间
            packages = storageHelper.getInstalledPackageNames(context, true);
            int cloneSpaceId = PackageManagerCompat.getDualUserId(context);
            // Clone-space packages are added only when both a package list and a real dual user id
            // exist.
            if (packages != null && !packages.isEmpty() && cloneSpaceId != -10000) {
                list.addAll(packages.stream().map(s -> new LegendItem(s, cloneSpaceId)).collect(Collectors.toList()));
            }

            // 加载隐空间应用
            int profileUserId = ProfileUserUtils.profileUserId;
            packages = storageHelper.getPackageNamesByUser(context, profileUserId);
            if (packages != null && !packages.isEmpty()) {
                list.addAll(packages.stream().map(s -> new LegendItem(s, profileUserId)).collect(Collectors.toList()));

            }

            // Any exception from a single package lookup aborts the whole sum, and no TYPE_APP
            // entry is written, so a later TYPE_USED sum simply omits apps.
            try {
                long size = 0;
                for (LegendItem item : list) {
                    // label and color are passed in the package-name and user-id positions,
                    // matching how the items were built above.
                    ApplicationInfo appInfo = PackageManagerCompat.getApplicationInfoAsUser(context, item.label, 256, item.color);
                    size += storageHelper.getAppDataSize(appInfo, item.color);
                }
                VLog.d(TAG, "get total app size end" + size);
                map.put(this, Long.valueOf(size));
            } catch (Exception e) {
                VLog.e(TAG, "get app size error:" + e);
            }
        }
    },
    /**
     * Its type (4) and its file-type code (7) are separate numberings; both are used, by the chart
     * and by the helper respectively.
     */
    TYPE_OTHERS(4, true) {
        @Override
        public int convertFileType() {
            return 7;
        }

        @Override
        public void compute(Context context, SpaceStorageHelper storageHelper, Map<SpaceItemType, Long> map) {
            long otherSize = storageHelper.getIsolateSizeByType(context, convertFileType());
            VLog.d(TAG, "get other size " + otherSize);
            map.put(this, Long.valueOf(otherSize));
        }
    },
    TYPE_AUDIO(11, true) {
        @Override
        public int convertFileType() {
            return 4;
        }

        @Override
        public void compute(Context context, SpaceStorageHelper storageHelper, Map<SpaceItemType, Long> map) {
            long audioSize = storageHelper.getIsolateSizeByType(context, convertFileType());
            VLog.d(TAG, "get audio size " + audioSize);
            map.put(this, Long.valueOf(audioSize));
        }
    },
    TYPE_APKS(12, true) {
        @Override
        public int convertFileType() {
            return 6;
        }

        @Override
        public void compute(Context context, SpaceStorageHelper storageHelper, Map<SpaceItemType, Long> map) {
            long apkSize = storageHelper.getIsolateSizeByType(context, convertFileType());
            VLog.d(TAG, "get apks size " + apkSize);
            map.put(this, Long.valueOf(apkSize));
        }
    },
    TYPE_ZIPS(13, true) {
        @Override
        public int convertFileType() {
            return 5;
        }

        @Override
        public void compute(Context context, SpaceStorageHelper storageHelper, Map<SpaceItemType, Long> map) {
            long zipSize = storageHelper.getIsolateSizeByType(context, convertFileType());
            VLog.d(TAG, "get zips size " + zipSize);
            map.put(this, Long.valueOf(zipSize));
        }
    },
    TYPE_SUPER_SECRET(6, true) {
        @Override
        public void compute(Context context, SpaceStorageHelper storageHelper, Map<SpaceItemType, Long> map) {
            long secretBoxSize = storageHelper.getSafeBoxUseSize(context);
            VLog.d(TAG, "get secretbox size " + secretBoxSize);
            map.put(this, Long.valueOf(secretBoxSize));
        }
    },
    /**
     * isItem is false, so free space never enters the TYPE_USED sum.
     */
    TYPE_AVAIABLE(8, false) {
        @Override
        public void compute(Context context, SpaceStorageHelper storageHelper, Map<SpaceItemType, Long> map) {
            long size = storageHelper.getAvailableSize();
            VLog.d(TAG, "get available size " + size);
            map.put(this, Long.valueOf(size));
        }
    },
    TYPE_USED(7, false) {
        @Override
        public void compute(Context context, SpaceStorageHelper storageHelper, Map<SpaceItemType, Long> map) {
            long size = 0;
            // Only entries present now are counted; e.g. image 2e9 + video 1e9 + app 3e9 gives
            // 6e9, while available, total and main-system entries are skipped because their isItem
            // is false.
            for (Map.Entry<SpaceItemType, Long> entry : map.entrySet()) {
                if (entry.getKey().isItem) {
                    size += entry.getValue();
                }
            }
            VLog.d(TAG, "get used size " + size);
            map.put(this, Long.valueOf(size));
        }
    },
    TYPE_MAIN_SYSTEM(10, false) {
        @Override
        public void compute(Context context, SpaceStorageHelper storageHelper, Map<SpaceItemType, Long> map) {
            // Stays zero when TYPE_TOTAL has not been computed yet, which makes the remainder
            // below zero as well.
            long total = Long.valueOf(0);
            if (map.containsKey(TYPE_TOTAL)) {
                total = map.get(TYPE_TOTAL);
            }
            // The total is rounded through getNominalCapacity and turned back into bytes with
            // scaleToBytes, as SpacePieChart.updateData does. This keeps the system remainder
            // based on the same total the chart divides by.
            if (total > 0) {
                Pair<Long, String> pair = SpaceStorageHelper.getNominalCapacity(total, false);
                total = pair.first;
                total = SpaceStorageHelper.scaleToBytes(total);
            }
            Long avaiable = Long.valueOf(0);
            if (map.containsKey(TYPE_AVAIABLE)) {
                avaiable = map.get(TYPE_AVAIABLE);
            }
            Long used = Long.valueOf(0);
            if (map.containsKey(TYPE_USED)) {
                used = map.get(TYPE_USED);
            }

            // Clamped at zero: a rounded total of 100 with 40 available and 70 used gives 0 rather
            // than -10.
            long size = Math.max(0, total - avaiable - used);
            VLog.d(TAG, "get main system size " + size);
            map.put(this, size);
        }
    },
    TYPE_TOTAL(9, false) {
        @Override
        public void compute(Context context, SpaceStorageHelper storageHelper, Map<SpaceItemType, Long> map) {
            long size = storageHelper.getTotalSize();
            VLog.d(TAG, "get total size " + size);
            map.put(this, Long.valueOf(size));
        }
    };

    private static final String TAG = "SpaceItemType";

    public int type;
    public boolean isItem;

    SpaceItemType(int type, boolean isItem) {
        this.type = type;
        this.isItem = isItem;
    }

    /**
     * Returned by the six constants that do not override this method; none of their compute
     * implementations call it.
     */
    public int convertFileType() {
        // types that are not backed by a file category
        return -999;
    }

    /**
     * Each implementation writes at most one entry, under its own constant, replacing any previous
     * value; TYPE_USED and TYPE_MAIN_SYSTEM are the only ones that read other entries.
     */
    public abstract void compute(Context context, SpaceStorageHelper storageHelper, Map<SpaceItemType, Long> map);
}
