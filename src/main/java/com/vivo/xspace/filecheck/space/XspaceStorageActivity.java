/*
 * Shows a storage breakdown screen: onCreate builds the toolbar, pie chart and item rows, then
 * starts a single-thread executor and submits a loader. The loader computes a SparseArray of sizes
 * off the UI thread and posts it back to showStorageData, which fills each row, the capacity and
 * count headers, the used-space text and the pie chart. The loading flag keeps at most one
 * submitted load outstanding, and onRestart reloads. A home-key broadcast closes the screen.
 * Margins switch between folded and unfolded layouts, and the two header top texts are
 * height-aligned after layout.
 */
package com.vivo.xspace.filecheck.space;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.xspace.R;

import app.filecleaner.SizeFormatter;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.utils.CommonUtils;
import com.vivo.xspace.widget.HanyiTextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

import app.compat.util.EnvironmentUtils;
import app.compat.util.FontCompat;
import app.compat.util.FontSizeLimitUtils;
import app.compat.util.ReflectionUtils;
import app.compat.util.SecureSettings;
import app.compat.util.UiUtils;
import app.compat.util.XSpaceLog;
import app.compat.util.XSpaceUtils;

public class XspaceStorageActivity extends BaseActivity {

    private SpaceManagerItemVerticalLayout sizeLayout;
    private SpaceManagerItemVerticalLayout countLayout;
    private SpacePieChart pieChart;

    private ExecutorService executor;
    private BroadcastReceiver homeKeyReceiver;
    private TextView spaceUsedText;
    private final String placeholder = "";

    /**
     * Set when loadStorageData submits a load and cleared when showStorageData finishes or bails
     * out, so repeated onRestart calls do not queue overlapping loads.
     */
    private boolean loading = false;
    public XspaceStorageActivity() {
        super();
        // The receiver is created in the constructor so that onCreate registers, and onDestroy
        // unregisters, the same instance.
        homeKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the "homekey" reason of the CLOSE_SYSTEM_DIALOGS broadcast reacts; any
                // other reason is ignored.
                if ("homekey".equals(intent.getStringExtra("reason"))) {
                    // In split screen the task is kept, but the exit animation is still overridden
                    // in both cases.
                    if (!EnvironmentUtils.isInSplitScreen(XspaceStorageActivity.this)) {
                        finishAndRemoveTask();
                    }
                    overridePendingTransition(0, R.anim.activity_out_start_boot_anim);
                }
            }
        };
    }
    /**
     * Static, so it holds no implicit reference to the activity; the WeakReference lets a finished
     * activity be collected while a load is still queued or running.
     */
    private static class StorageDataLoader implements Runnable {
        private WeakReference<XspaceStorageActivity> activityRef;
        public StorageDataLoader(XspaceStorageActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        private static void updateActivity(XspaceStorageActivity activity, SparseArray storageData) {
            activity.showStorageData(storageData);
        }
        @Override
        public void run() {
            // The computation runs before the activity is looked up, so it completes even if the
            // screen has gone; the later check only decides whether to post the result.
            SparseArray storageData = StorageManager2.getInstance(XSpaceApp.getAppContext()).computeDefaultSizes();
            XspaceStorageActivity activity = activityRef.get();
            // When nothing is posted, loading stays true, which is harmless only because the
            // activity is already finishing or gone.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> {
                    XspaceStorageActivity.StorageDataLoader.updateActivity(activity, storageData);
                });
            }
        }
    }

    /**
     * Each row reads one key, or a sum of keys, from the array, and a missing key counts as 0. The
     * size and unit from the formatter go into separate text views.
     */
    private void showStorageData(SparseArray<Long> storageData) {
        // Clearing loading here lets a later loadStorageData submit again even though nothing was
        // shown.
        if (storageData == null || isFinishing()) {
            loading = false;
            return;
        }
        // Key 1 is written into the view with id item_images; each of the following rows pairs a
        // key with a fixed view id in the same way.
        SpaceManagerItemLayout itemDocuments = findViewById(R.id.item_images);
        long docSize = (long)storageData.get(1, 0L);
        SizeFormatter.FormattedSize docs = SizeFormatter.formatSize(getResources(), docSize, 0);
        itemDocuments.setRightText(docs.value);
        itemDocuments.setUnitText(docs.unit);
        SpaceManagerItemLayout itemMedia = findViewById(R.id.item_videos);
        long mediaSize = (long) storageData.get(2, 0L);
        SizeFormatter.FormattedSize media = SizeFormatter.formatSize(getResources(), mediaSize, 0);
        itemMedia.setRightText(media.value);
        itemMedia.setUnitText(media.unit);

        SpaceManagerItemLayout itemApks = findViewById(R.id.item_apps);
        long apkSize = (long) storageData.get(5, 0L);
        SizeFormatter.FormattedSize apks = SizeFormatter.formatSize(getResources(), apkSize, 0);
        itemApks.setRightText(apks.value);
        itemApks.setUnitText(apks.unit);

        SpaceManagerItemLayout itemAudio = findViewById(R.id.item_documents);
        long audioSize = (long) storageData.get(3, 0L);
        SizeFormatter.FormattedSize audio = SizeFormatter.formatSize(getResources(), audioSize, 0);
        itemAudio.setRightText(audio.value);
        itemAudio.setUnitText(audio.unit);

        SpaceManagerItemLayout itemOther = findViewById(R.id.item_other);
        // The other row sums four keys, for example keys 12, 13, 11 and 4 holding 1, 2, 3 and 4
        // give 10 before formatting.
        long otherSize = (long) storageData.get(12, 0L) + (long) storageData.get(13, 0L) + (long) storageData.get(11, 0L) + (long) storageData.get(4, 0L);
        SizeFormatter.FormattedSize other = SizeFormatter.formatSize(getResources(), otherSize, 0);
        itemOther.setRightText(other.value);
        itemOther.setUnitText(other.unit);

        SpaceManagerItemLayout itemVideo = findViewById(R.id.item_system);
        long videoSize = (long) storageData.get(10, 0L);
        SizeFormatter.FormattedSize video = SizeFormatter.formatSize(getResources(), videoSize, 0);
        itemVideo.setRightText(video.value);
        itemVideo.setUnitText(video.unit);

        SpaceManagerItemLayout itemTrash = findViewById(R.id.item_safe_box);
        long trashSize = (long) storageData.get(6, 0L);
        SizeFormatter.FormattedSize trash = SizeFormatter.formatSize(getResources(), trashSize, 0);
        itemTrash.setRightText(trash.value);
        itemTrash.setUnitText(trash.unit);

        // Key 9 is turned into a nominal capacity Pair: first is the number, second the unit, and
        // the trailing space separates them on screen.
        long totalSize = (long) storageData.get(9, 0L);
        Pair<Long, String> sizeParts = SpaceStorageHelper.getNominalCapacity(totalSize, true);
        sizeLayout.setBottomText(sizeParts.first + " ");
        sizeLayout.setUnitText(sizeParts.second);
        // Key 8 is a count, so it goes through formatCount rather than formatSize.
        long totalFiles = (long) storageData.get(8, 0L);
        SizeFormatter.FormattedSize countSize = SizeFormatter.formatCount(this.getResources(), totalFiles, true, 0);
        countLayout.setBottomText(countSize.value);
        countLayout.setUnitText(countSize.unit + "");
        // Key 7 is shown in a single text view, with value and unit joined without a separator.
        long usedSpace = (long) storageData.get(7, 0L);
        SizeFormatter.FormattedSize spaceSize = SizeFormatter.formatSize(this.getResources(), usedSpace, 0);
        spaceUsedText.setText(spaceSize.value + spaceSize.unit);

        // Alignment is redone because the new texts can change line counts, and loading is cleared
        // only after all views are updated.
        pieChart.updateData(storageData);
        alignTopTextViews();
        loading = false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_space_manager);
        // The activity joins SecureSettings.activityStack here and leaves it in onDestroy.
        SecureSettings.activityStack.add(this);
        // initUi ends by submitting the first load, so the views and the executor exist before the
        // receiver is registered.
        initUi();
        registerReceiver(homeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
    }

    private void initToolbar() {
        VToolbar toolbar = findViewById(androidx.loader.R.id.title);
        toolbar.setTitle(getString(R.string.storage_space));
        toolbar.setNavigationIcon(3859);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // 2 is View.IMPORTANT_FOR_ACCESSIBILITY_NO, so the toolbar view itself is not reported to
        // accessibility services.
        toolbar.setImportantForAccessibility(2);
    }

    private void initPieChart() {
        pieChart = findViewById(R.id.pie_chart);
        ReflectionUtils.setViewNightMode(pieChart, 0);
    }

    private boolean isFoldableAndFolded() {
        return CommonUtils.isFoldableDevice() && CommonUtils.isFold();
    }

    private void initViews() {
        sizeLayout = findViewById(R.id.capacity);
        countLayout = findViewById(R.id.count);
        spaceUsedText = findViewById(R.id.used_space_value);

        View safeLayout = findViewById(R.id.entry_safe_box);
        UiUtils.disableNightMode(findViewById(R.id.space_legend_videos));
        UiUtils.disableNightMode(findViewById(R.id.space_legend_apps));
        UiUtils.disableNightMode(findViewById(R.id.space_legend_safe_box));
        UiUtils.disableNightMode(findViewById(R.id.space_legend_system));
        UiUtils.disableNightMode(findViewById(R.id.space_legend_images));
        UiUtils.disableNightMode(findViewById(R.id.space_legend_other));
        UiUtils.disableNightMode(findViewById(R.id.space_legend_documents));
        safeLayout.setOnClickListener(this::openSafeBox);
        countLayout.setTopTextViewGravity();
        // Font setup failures are only logged, so the screen still opens with default styling.
        if (spaceUsedText != null) {
            try {
                FontSizeLimitUtils.limitTextView(this, spaceUsedText, 5);
            } catch (Exception e) {
                XSpaceLog.logError("SpaceManagerActivity", "=onViewCreated=spaceUsedText=");
            }
        }
        TextView spaceUsedTitle = findViewById(R.id.used_space);
        if (spaceUsedTitle != null) {
            try {
                spaceUsedTitle.setTypeface(FontCompat.getInstance().getTypeface(800, 0, true, true, this));
            } catch (Exception e) {
                XSpaceLog.logError("SpaceManagerActivity", "=onViewCreated=spaceUsedTitle=");
            }
        }

        SpaceManagerItemLayout itemApks = findViewById(R.id.item_apps);
        itemApks.setLeftNightMode();
        // Folded margins are also applied at creation, because onConfigurationChanged fires only
        // on later changes.
        if (isFoldableAndFolded()) {
            applyFoldMargins(getResources().getConfiguration());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isFoldableAndFolded()) {
            applyFoldMargins(newConfig);
        } else {
            pieChart.setMargins(0, getResources().getDimensionPixelSize(R.dimen.pie_chart_margin_top), 0, 0);
            LinearLayout layout = findViewById(R.id.space_container);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            int margin_horizontal = getResources().getDimensionPixelSize(R.dimen.space_margin_horizontal);
            int margin_bottom = getResources().getDimensionPixelSize(R.dimen.space_manager_layout_margin_bottom);
            int margin_top = getResources().getDimensionPixelSize(R.dimen.space_holder_margin_top);
            params.setMargins(margin_horizontal, margin_top, margin_horizontal, margin_bottom);
            layout.setLayoutParams(params);
        }
        alignTopTextViews();
    }

    private void applyFoldMargins(Configuration config) {
        pieChart.setMargins(0, 0, 0, 0);
        LinearLayout layout = findViewById(R.id.space_container);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        int margin_horizontal = getResources().getDimensionPixelSize(R.dimen.space_margin_horizontal);
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; landscape and portrait use
        // different folded bottom margins.
        int margin_bottom = (config.orientation == 2)
                ? getResources().getDimensionPixelSize(R.dimen.space_manager_folded_layout_margin_bottom_land)
                : getResources().getDimensionPixelSize(R.dimen.space_manager_folded_layout_margin_bottom_portrit);
        // The container's top margin is 0 in folded mode, as is the pie chart's.
        params.setMargins(margin_horizontal, 0, margin_horizontal,margin_bottom);
        layout.setLayoutParams(params);
    }

    private void initUi() {
        initToolbar();
        initPieChart();
        initViews();
        // The executor must exist before loadStorageData runs, because that method reads it;
        // setupExecutor also makes the first call.
        setupExecutor();
    }

    private void setupExecutor() {
        executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        loadStorageData();
    }

    private void onNavigationClick(View view) {
        finish();
    }

    private void alignTopTextViews() {
        // Posting defers the measurement until the pending layout pass has run, so getHeight and
        // getLineCount reflect the new text.
        countLayout.post(this::alignTopTextHeights);
    }

    /**
     * With different line counts the shorter view is raised to the taller one's height, for
     * example 60 and 40 set the count text to 60. With equal line counts the taller view is
     * lowered to the shorter one's height, for example 48 and 44 set the capacity text to 44.
     * Equal heights change nothing.
     */
    private void alignTopTextHeights() {
        HanyiTextView capacityTopText = sizeLayout.getTopTextView();
        HanyiTextView countTopText = countLayout.getTopTextView();
        if (capacityTopText == null || countTopText == null) {
            return;
        }
        int capacityHeight = capacityTopText.getHeight();
        int countHeight = countTopText.getHeight();
        if (capacityTopText.getLineCount() != countTopText.getLineCount()) {
            if (capacityHeight > countHeight) {
                countLayout.setTopTextViewHeight(capacityHeight);
            } else {
                sizeLayout.setTopTextViewHeight(countHeight);
            }
        } else if (capacityHeight > countHeight) {
            sizeLayout.setTopTextViewHeight(countHeight);
        } else if (capacityHeight != countHeight) {
            countLayout.setTopTextViewHeight(capacityHeight);
        }
    }

    private void openSafeBox(View v) {
        // isFastClick drops rapid repeat taps, so a double tap starts only one activity.
        if (!CommonUtils.isFastClick()) {
            // Clearing the flag lets the onRestart after returning submit a load even if an
            // earlier one has not reported back.
            loading = false;
            try {
                startActivity(XSpaceUtils.createOpenXSpaceIntentForJump(5));
            } catch (Exception e) {
                // A failed launch is only logged, and the user stays on this screen.
                XSpaceLog.logError("SpaceManagerActivity", "launch-safe-box abort:" + e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts a running load, and the loader posts nothing once the activity is
        // finishing.
        unregisterReceiver(homeKeyReceiver);
        SecureSettings.activityStack.remove(this);
        // After shutdown, loadStorageData sees isShutdown and submits nothing.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Sizes are recomputed each time the screen comes back from being stopped, for example
        // after returning from the safe box.
        loadStorageData();
    }

    private void loadStorageData() {
        // A request is skipped while a load is outstanding or once the executor is shut down.
        if (!loading && !executor.isShutdown()) {
            loading = true;
            executor.submit(new StorageDataLoader(this));
        }
    }
}
