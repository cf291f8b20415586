/*
 * Lists installed apps with a switch for each and, when a switch flips, hides or shows that app
 * for the main user or the dual user. Hiding also updates the OAID block list and the permission
 * restriction through PackageManagerCompat and PermissionUtils. The app list is loaded on a
 * single-thread executor and handed back to the main thread, where it fills allApps behind
 * mainAdapter and then builds the alphabet index thumb. A search overlay filters allApps into
 * searchResults behind searchAdapter. A switch change is held in pendingItem and pendingButton
 * until a confirm dialog, a child-verification result or the lock check lets applyHiddenState run.
 * onPause then pushes the collected network and preload updates.
 */
package com.vivo.xspace.ui.apphidden;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.VToolbarInternal;

import app.compat.util.EnvironmentUtils;
import app.compat.util.FfpmReporter;
import app.compat.util.IconLoader;
import app.compat.util.IndexUtils;
import app.compat.util.IsolationAppUtils;
import app.compat.util.PackageManagerCompat;
import app.compat.util.PreloadUtils;
import app.compat.util.ReflectionUtils;
import app.compat.util.SecureSettings;
import app.compat.util.ThreadPools;
import app.compat.util.TimeManagerUtil;
import app.compat.util.UiUtils;
import app.compat.util.XSpaceLog;
import devicepolicy.CustomTypeHelper;

import com.torviria.widget.components.indexbar.VIndexBarContent;
import com.torviria.widget.components.indexbar.VThumbSelector;
import com.torviria.widget.components.indexbar.VToastThumb;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.torviria.widget.search.VSearchView2;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.BaseActivity;
import com.vivo.xspace.common.data.utils.PermissionUtils;
import com.vivo.xspace.common.data.utils.UserHandleUtils;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;

import model.AppItem;
import model.AppListLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import vivo.util.VLog;

public class AppMoveInActivity extends BaseActivity {
    private ImageView emptyIcon;
    View emptyView;
    private View emptyLayout;
    ExecutorService loadExecutor;
    Handler mainHandler;
    VToolbar toolbar;
    ViewGroup mainContainer;
    ViewGroup searchPanel;
    ViewGroup searchContainer;
    VSearchView2 searchView;
    ImageView searchIcon;
    TextView searchHint;
    IconLoader dataManager;
    ListView appListView;
    private VToastThumb toastThumb;
    ListView searchResultList;
    /**
     * Backs the main list view and is attached after the header row, so its item i sits at list
     * position i + 1.
     */
    AppHiddenAdapter mainAdapter;
    /**
     * Backs searchResultList and shows whatever filterApps last put into searchResults.
     */
    AppHiddenAdapter searchAdapter;

    private final int mainUserId = 1;
    private final int dualUserId = 1;
    /**
     * Re-read from SecureSettings.hasSecretPassword on each onResume; while false,
     * applyHiddenState reverts the switch and shows the lock reminder instead of changing
     * anything.
     */
    private boolean isUnlocked;
    /**
     * Refilled on each keystroke by filterApps from allApps, so it holds the same AppItem objects
     * as the main list, not copies.
     */
    List<AppItem> searchResults = new ArrayList<>();
    /**
     * Cleared and refilled in place by refreshList and updateAppList instead of being replaced,
     * since mainAdapter was built with this list; every change is followed by
     * notifyDataSetChanged.
     */
    List<AppItem> allApps = new ArrayList<>();
    /**
     * Set by refreshList and cleared only by updateAppList on the main thread, so a second refresh
     * during a running load is dropped.
     */
    boolean isLoading = false;
    /**
     * Uids whose hidden state was turned off in this session: unchecking adds the uid and checking
     * removes it again; onPause hands the remaining uids to PermissionUtils.removeNetForbid.
     */
    private List<Integer> hiddenUids = new ArrayList<>();
    /**
     * Taken from the MOVE_FROM extra and set to "2" when that extra is empty; it picks the open
     * and close transitions and is passed along with move events.
     */
    private String comeFrom;
    private Context activityContext;

    /**
     * Kept so a new lock reminder can dismiss one that is still showing.
     */
    private Dialog reminderDialog;
    /**
     * The item whose switch last changed; set by both adapter listeners before any dialog or
     * verification, and read later by checkAndApply and onActivityResult.
     */
    private AppItem pendingItem;
    /**
     * The switch view of pendingItem, which applyHiddenState flips back silently when the device
     * is locked.
     */
    private VMoveBoolButton pendingButton;
    /**
     * Set by any switch change and read in onPause to decide whether to send the preload and
     * network updates.
     */
    private boolean hasPendingChange;
    /**
     * True when the last switch change came from searchAdapter and false for mainAdapter;
     * onActivityResult uses it to pick which adapter to apply or refresh.
     */
    private boolean isDualList;
    /**
     * Current user id from UserHandleUtils, passed as the user argument of setVHiddenAsUser for
     * main entries.
     */
    private int mainHideFlags;
    /**
     * Dual user id from PackageManagerCompat.getDualUserId, passed to setVHiddenAsUser for dual
     * entries.
     */
    private int dualHideFlags;

    /**
     * Index bar labels: "#" at index 0 and "A" to "Z" at 1 to 26, so a section index and the thumb
     * position share this numbering.
     */
    private List<String> alphabetIndexes = Arrays.asList("#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z");
    /**
     * Maps the first character of fullSpell to the list position of the first app that starts with
     * it; insertion order is kept, so the first entry is the earliest position.
     */
    private Map<String, Integer> letterPositions = new LinkedHashMap<>();

    /**
     * One thumb section index per allApps entry, in the same order, read by the scroll listener to
     * highlight the current letter.
     */
    private int[] sectionIndexes;
    /**
     * The section index of the most recent letter entry, inherited by following entries whose
     * spelling starts with a non-letter or is empty.
     */
    private int lastLetterIndex;
    /**
     * True while the thumb is moving the list; a touch scroll on the list clears it so the list
     * drives the thumb again.
     */
    private boolean userScrolling;
    private int scrollState;
    /**
     * Set by adjustIndexBarHeight when the list is at least the thumb's maximum height;
     * updateIndexBar then feeds VIndexBarContent items instead of plain strings.
     */
    private boolean isThumbOverflowing = false;

    /**
     * Returns the position of the dual entry of the given package, or -1.
     */
    private int findDualItemIndex(AppHiddenAdapter adapter, String packageName) {
        final int count = adapter.getCount();
        for (int index = 0; index < count; index++) {
            final AppItem item = (AppItem) adapter.getItem(index);
            // Both package and dual flag must match, so the main and dual entries of one package
            // are told apart.
            if (TextUtils.equals(packageName, item.packageName) && item.dual) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the position of the main entry of the given package, or -1.
     */
    private int findMainItemIndex(AppHiddenAdapter adapter, String packageName) {
        final int count = adapter.getCount();
        for (int index = 0; index < count; index++) {
            final AppItem item = (AppItem) adapter.getItem(index);
            // The negated dual flag selects the main entry when both entries of a package are
            // present.
            if (TextUtils.equals(packageName, item.packageName) && !item.dual) {
                return index;
            }
        }
        return -1;
    }

    private void closePage() {
        AppMoveInActivity.this.finish();
    }

    /**
     * Sets up title, back navigation and one search menu item; the item id returned by addMenuItem
     * is captured so the click listener can recognise it.
     */
    private void initToolbar() {
        toolbar.setTitle(getText(R.string.xspace_app_hidden_setting));
        // On newer ROMs the title set just above is replaced by the newer string.
        if (EnvironmentUtils.isFtRom141Plus) {
            toolbar.setTitle(getString(R.string.app_hidden_title_new));
        }
        toolbar.setNavigationIcon(3859);
        toolbar.setTitleMarginDimen(48);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppMoveInActivity.this.closePage();
            }
        });
        toolbar.startAddMenu();
        // addMenuItem sits between startAddMenu and endAddMenu, and its returned id is the only
        // way the listener below matches the search item.
        final int menuId = toolbar.addMenuItem(3873);
        toolbar.endAddMenu();

        toolbar.setMenuItemClickListener(new VToolbarInternal.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                if (menuId == item.getItemId()) {
                    toggleSearch(true);
                }
                return false;
            }
        });
        // Tapping the title scrolls the main list back to its top.
        toolbar.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appListView != null) {
                    ReflectionUtils.scrollListToTop(appListView);
                }
            }
        });
        toolbar.setMenuItemContentDescription(menuId,getString(R.string.apphidden_search_tip));
    }

    /**
     * Builds the alphabet thumb from allApps: hides it when empty or when most rows already fit on
     * screen, otherwise computes sectionIndexes and letterPositions, fills the bar, and wires the
     * thumb and the list scroll to each other.
     */
    private void updateAlphabetThumb() {
        if (toastThumb == null) {
            return;
        }
        if (appListView == null || allApps == null) {
            return;
        }
        if (allApps.size() == 0) {
            toastThumb.setVisibility(View.GONE);
            return;
        }
        //Do you want to hide the indicator bar
        final double hideThumbValue = 0.66;
        // getCount includes the header row. With 30 rows and 20 of them on screen, 30 × 0.66 =
        // 19.8 ≤ 20, so the thumb is hidden.
        if (appListView.getCount() * hideThumbValue <= appListView.getChildCount()) {
            toastThumb.setVisibility(View.GONE);
            return;
        }
        toastThumb.setVisibility(View.VISIBLE);

        // Recomputed in full on each call so positions never refer to an older list.
        letterPositions.clear();
        sectionIndexes = new int[allApps.size()];
        int positionX = 0;
        for (AppItem project : allApps) {
            // positionX is incremented first, making it 1-based; with the header at list position
            // 0 it equals the item's list position.
            positionX++;
            if (project.hidden) {
                // Hidden entries are put in section 0, the "#" slot, and are left out of
                // letterPositions.
                sectionIndexes[positionX - 1] = 0;
                continue;
            }
            String firstLetter = project.fullSpell;
            if (!TextUtils.isEmpty(firstLetter)) {
                char c = firstLetter.charAt(0);
                int currentIndex;
                if (Character.isLetter(c)) {
                    // For a lowercase first letter this lands on the matching alphabetIndexes
                    // slot: 'c' gives 3, the slot of "C".
                    currentIndex = c - 'a' + 1;
                    sectionIndexes[positionX - 1] = currentIndex;
                    lastLetterIndex = currentIndex;
                } else {
                    // A non-letter start reuses the previous letter's section, so "3dmark" after
                    // "baidu" is highlighted under "B".
                    currentIndex = lastLetterIndex;
                    sectionIndexes[positionX - 1] = currentIndex;
                }
                // Only the first position per character is kept. For allApps [alipay, baidu,
                // bilibili] the map becomes {a:1, b:2}.
                if (!letterPositions.containsKey(String.valueOf(c))) {
                    letterPositions.put(String.valueOf(c), positionX);
                }
            } else {
                sectionIndexes[positionX - 1] = lastLetterIndex;
            }
        }
        updateIndexBar();
        toastThumb.setSlideListener(new VThumbSelector.SlideListener() {
            @Override
            public void onSlideEnd(View view) {
            }

            @Override
            public void onSlideStart(View view, int position) {
                // Marks the list as thumb-driven so onScroll stops moving the highlight while the
                // finger is on the thumb.
                userScrolling = true;
                scrollToLetter(position);
            }

            @Override
            public void onPositionChanged(View view, int position) {
                userScrolling = true;
                scrollToLetter(position);
            }
        });

        // Sizes the thumb after the next layout, which also sets isThumbOverflowing and refills
        // the bar.
        adjustIndexBarHeight();

        toastThumb.setFollowColor(true);
        toastThumb.setFollowRadius(true);
        toastThumb.setToastFixed(true);
        final int xDp = 16;
        final int yDp = 40;
        // Converts the 16 dp and 40 dp toast offsets to pixels with the current display density.
        final float toastOffsetX = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, xDp, getResources().getDisplayMetrics());
        final float toastOffsetY = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, yDp, getResources().getDisplayMetrics());
        toastThumb.setToastLocation((int) toastOffsetX, (int) toastOffsetY);
        final int defaultDelayTime = 500;
        toastThumb.setToastDelayedTime(defaultDelayTime);

        appListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollStateValue) {
                scrollState = scrollStateValue;
                // A finger on the list hands control back to the list, so the highlight follows
                // the scroll again.
                if (scrollStateValue == SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolling = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstPosition, int visibleCount,
                                 int totalCount) {
                if (allApps == null || toastThumb == null || allApps.size() == 0) {
                    return;
                }
                // This reduces to "not thumb-driven, or flinging": the highlight follows the list
                // except while the thumb itself is moving it.
                if (!userScrolling || (userScrolling && scrollState == SCROLL_STATE_FLING)) {
                    // List position 0 is the header, so the item at list position p is
                    // allApps[p - 1]; while the header shows, the first item's section is used.
                    toastThumb.setActivePostion(sectionIndexes[Math.max(firstPosition - 1, 0)]);
                }
            }
        });

    }

    /**
     * Registers a one-shot pre-draw listener so the list height is read after layout; the thumb is
     * then sized to fill the list or capped at the dimension maximum.
     */
    private void adjustIndexBarHeight() {
        appListView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes each call run only once, even though pre-draw fires
                // on every frame.
                appListView.getViewTreeObserver().removeOnPreDrawListener(this);

                ViewGroup.LayoutParams layoutParams = toastThumb.getLayoutParams();

                int maxHeight = getResources().getDimensionPixelOffset(R.dimen.xspace_vtoast_thumb_max_height);

                // A list shorter than the cap lets the thumb fill it and switch mode on its own;
                // otherwise the thumb is capped and flagged as overflowing.
                if (appListView.getHeight() < maxHeight) {
                    isThumbOverflowing = false;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    toastThumb.setEnableAutoSwitchMode(true);
                } else {
                    isThumbOverflowing = true;
                    layoutParams.height = maxHeight;
                }

                // Must follow the flag change because updateIndexBar picks its content type from
                // isThumbOverflowing.
                updateIndexBar();

                toastThumb.setLayoutParams(layoutParams);

                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    /**
     * Finds views, sets up the toolbar and search box, builds both adapters with their switch
     * listeners, then starts the first load; refreshList needs loadExecutor, which onCreate
     * creates before calling this.
     */
    private void initViews() {
        toolbar = findViewById(R.id.title);
        mainContainer = findViewById(R.id.app_hidden_list_container);

        searchView = findViewById(R.id.vsearch_view);
        searchContainer = findViewById(R.id.vsearch_view_container);
        searchResultList = findViewById(R.id.apphidden_search_result_list_view);

        searchPanel = findViewById(R.id.search_panel);
        searchHint = findViewById(R.id.search_hint);
        searchIcon = findViewById(R.id.search_icon);

        appListView = findViewById(R.id.list_view);
        emptyView = findViewById(R.id.empty);
        emptyLayout = findViewById(R.id.empty_layout);

        toastThumb = findViewById(R.id.vtoast_thumb);

        emptyIcon = findViewById(R.id.empty_icon);
        // Keeps the empty-state icon from being recoloured in night mode.
        UiUtils.disableNightMode(emptyIcon);

        initToolbar();

        // Setup the search box
        searchView.setSearchListener(new VSearchView2.SearchListener() {
            @Override
            public void onSearchTextChanged2(String keyword) {
                // Each text change re-filters from allApps, so results always match the current
                // keyword.
                filterApps(keyword);
            }

            @Override
            public void onSearchButtonClicked2() {
                // The keyboard search button closes search mode.
                toggleSearch(false);
            }

            @Override
            public void onClearButtonClicked() {
            }

            @Override
            public void onSearchEditClicked2() {
            }

            @Override
            public boolean onSearchEditLongClicked() {
                return false;
            }

        });


        // Register switch-change listeners and attach the adapters.
        mainAdapter = new AppHiddenAdapter(this, allApps, dataManager);
        mainAdapter.setListener(new AppHiddenAdapter.OnSwitchChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.R)
            @Override
            public void onSwitchChanged(VMoveBoolButton button, AppItem item, boolean isChecked) {
                // Pending state is stored before any dialog or verification because those finish
                // later and then act on pendingItem and pendingButton.
                hasPendingChange = true;
                isDualList = false;
                pendingButton = button;
                pendingItem = item;
                // Only checking the switch of an isolated app asks for confirmation first; every
                // other change goes straight to checkAndApply.
                if (isChecked && IsolationAppUtils.isIsolated(item.packageName, item.dual)) {
                    XSpaceLog.logDebug("AppHiddenActivity", "show dialog: move isolation app in");
                    showConfirmDialog(mainAdapter);
                } else {
                    checkAndApply(isChecked, mainAdapter);
                }
            }
        });
        // This header occupies list position 0, which is why letterPositions are 1-based and
        // onScroll subtracts one.
        appListView.addHeaderView(getLayoutInflater().inflate(R.layout.xspace_apphidden_list_first_item, null));
        appListView.setAdapter(mainAdapter);

        searchAdapter = new AppHiddenAdapter(this, searchResults, dataManager);
        searchAdapter.setListener(new AppHiddenAdapter.OnSwitchChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.R)
            @Override
            public void onSwitchChanged(VMoveBoolButton button, AppItem item, boolean isChecked) {
                hasPendingChange = true;
                // Marks the search list as the source so onActivityResult refreshes or applies
                // through searchAdapter.
                isDualList = true;
                pendingButton = button;
                pendingItem = item;
                if (isChecked && IsolationAppUtils.isIsolated(item.packageName, item.dual)) {
                    XSpaceLog.logDebug("AppHiddenActivity", "show dialog: move isolation app in");
                    showConfirmDialog(searchAdapter);
                } else {
                    checkAndApply(isChecked, searchAdapter);
                }
            }
        });
        searchResultList.setAdapter(searchAdapter);
        // Starts the first background load now that the adapters and empty views exist.
        refreshList();
    }

    /**
     * Determines whether the supplied application qualifies for the current
     * search keyword.
     *
     * @return True if the application matches the search keyword; false
     *     otherwise.
     */
    private boolean matchesSearch(AppItem project, String keyword) {
        if (TextUtils.isEmpty(project.label) || TextUtils.isEmpty(keyword)) {
            return false;
        }

        // Lowercased once here and reused for the label, spelling and full spelling tests.
        String lowerKeyword = keyword.toLowerCase();
        if (project.label.toLowerCase().contains(lowerKeyword)) {
            return true;
        }
        // Keywords that fail IndexUtils.isAlphabetic can only match by label.
        if (!IndexUtils.isAlphabetic(keyword)) {
            return false;
        }
        if (project.spellList != null && !project.spellList.isEmpty()) {
            for (String spellItem : project.spellList) {
                if (!TextUtils.isEmpty(spellItem) && spellItem.startsWith(lowerKeyword)) {
                    return true;
                }
            }
        }

        // Catches keywords that span a part boundary: "weixi" is inside "weixin" and contains the
        // whole part "wei".
        if (!TextUtils.isEmpty(project.fullSpell) && project.fullSpell.contains(lowerKeyword)) {
            for (String spellPart : project.spellList) {
                if (!TextUtils.isEmpty(spellPart) && lowerKeyword.contains(spellPart)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True while mainContainer is visible; enterSearch makes it visible and exitSearch hides it
     * once its fade-out ends.
     */
    private boolean isSearchShowing() {
        return mainContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Static so it can be used as a method reference when mapping the alphabet list.
     */
    private static VIndexBarContent newIndexBarContent(String text) {
        return new VIndexBarContent(text, true);
    }

    /**
     * Runs on loadExecutor's thread: loads the apps there, then posts the view update to the main
     * handler because views may only be touched on the main thread.
     */
    private void loadAppList() {
        final List<AppItem> apps = AppListLoader.loadApps(this);
        XSpaceApp.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                updateAppList(apps);
                if (appListView != null) {
                    // Posting to the list view queues the thumb rebuild after the adapter change
                    // made just before.
                    appListView.post(refreshRunnable);
                }
            }
        });
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateAlphabetThumb();
        }
    };

    /**
     * Applies one switch change. Locked devices revert it; otherwise it sets the package's hidden
     * state, OAID block entry and restriction, keeps the main and dual entries of one package
     * consistent, records uids, reports events, and stores the new state in the item.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private void applyHiddenState(AppHiddenAdapter adapter,
                                  VMoveBoolButton button, AppItem project, boolean isChecked) {
        // Without a lock password the switch is flipped back without firing its listener, and
        // nothing else changes.
        if (!isUnlocked) {
            adapter.setCheckedSilently(button, !isChecked);
            showSecretLockDialog();
            return;
        }
        final boolean isDualApp = project.dual;
        XSpaceLog.logDebug("AppHiddenActivity", "onChangeAppHidden " + ">> start pkg:" + project.packageName);
        boolean success;
        boolean extSuuess;
        boolean rwlSuccess;
        if (isChecked) {
            // When getSupHideApps is below 2 a single setVHidden call without a user is used;
            // otherwise the per-user calls below choose the main or dual user.
            if (PackageManagerCompat.getSupHideApps() < 2) {
                success = PackageManagerCompat.setVHidden(getPackageManager(), project.packageName, 2);
                extSuuess = PackageManagerCompat.insertOaidBlackPkg(getApplicationContext(), project.packageName, false);
                rwlSuccess = PermissionUtils.addRestrict(project.packageName, false);
                // A hidden uid no longer needs its network ban lifted in onPause.
                hiddenUids.remove(Integer.valueOf(project.appInfo.uid));
                XSpaceLog.logDebug("AppHiddenActivity", "onChangeAppHidden >> set main hide");
                // Move events are reported only when comeFrom is set; onCreate fills it with "2"
                // whenever the intent's extra is empty.
                if (!TextUtils.isEmpty(comeFrom)) {
                    VCodeEventUtils.reportMoveEvent("1", comeFrom, project.packageName, "1");
                }
            } else {
                if (isDualApp) {
                    success = PackageManagerCompat.setVHiddenAsUser(getPackageManager(), project.packageName, 2, dualHideFlags);
                    extSuuess = PackageManagerCompat.insertOaidBlackPkg(getApplicationContext(), project.packageName, true);
                    rwlSuccess = PermissionUtils.addRestrict(project.packageName, project.dual);

                    hiddenUids.remove(Integer.valueOf(project.appInfo.uid));
                    XSpaceLog.logDebug("AppHiddenActivity", "onChangeAppHidden >> dual app, set dual hide");
                    if (!TextUtils.isEmpty(comeFrom)) {
                        // In this branch project.dual is true, so the last argument is "0".
                        VCodeEventUtils.reportMoveEvent("1", comeFrom, project.packageName, !project.dual?"1":"0");
                    }
                } else {
                    success = PackageManagerCompat.setVHiddenAsUser(getPackageManager(), project.packageName, 2, mainHideFlags);
                    extSuuess = PackageManagerCompat.insertOaidBlackPkg(getApplicationContext(), project.packageName, false);
                    rwlSuccess = PermissionUtils.addRestrict(project.packageName, false);
                    hiddenUids.remove(Integer.valueOf(project.appInfo.uid));
                    XSpaceLog.logDebug("AppHiddenActivity", "onChangeAppHidden >> normal app, set main hide");
                    if (!TextUtils.isEmpty(comeFrom)) {
                        VCodeEventUtils.reportMoveEvent("1", comeFrom, project.packageName, "1");
                    }
                    // Hiding the main entry also hides the dual entry of the same package in this
                    // adapter if it is still shown; the results of these calls are not checked.
                    int dualIndex = findDualItemIndex(adapter, project.packageName);
                    if (dualIndex >= 0) {
                        AppItem dulaItem = (AppItem) adapter.getItem(dualIndex);
                        if (!dulaItem.hidden) {
                            PackageManagerCompat.setVHiddenAsUser(getPackageManager(), dulaItem.packageName, 2, dualHideFlags);
                            PackageManagerCompat.insertOaidBlackPkg(getApplicationContext(), project.packageName, true);
                            PermissionUtils.addRestrict(project.packageName, true);
                            hiddenUids.remove(Integer.valueOf(dulaItem.appInfo.uid));
                            XSpaceLog.logDebug("AppHiddenActivity", "onChangeAppHidden >> normal app, set dual hide");
                            if (!TextUtils.isEmpty(comeFrom)) {
                                VCodeEventUtils.reportMoveEvent("1", comeFrom, project.packageName, "0");
                            }
                            // The dual item is updated and the adapter notified here because it is
                            // not the item whose switch changed.
                            dulaItem.hidden = true;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else {
            if (PackageManagerCompat.getSupHideApps() < 2) {
                success = PackageManagerCompat.setVHidden(getPackageManager(), project.packageName, 1);
                extSuuess = PackageManagerCompat.deleteOaidBlackPkg(getApplicationContext(), project.packageName, false);
                rwlSuccess = PermissionUtils.removeRestrict(project.packageName, false);
                hiddenUids.add(project.appInfo.uid);
                XSpaceLog.logDebug("AppHiddenActivity", "onChangeAppHidden >> main app, set show");
                VCodeEventUtils.reportAppWay(project.packageName, "1", "2");
            } else {
                if (isDualApp) {
                    // Showing the dual entry also shows the main entry of the same package if it
                    // is still hidden, the reverse of the cascade in the checked branch.
                    int mainIndex = findMainItemIndex(adapter, project.packageName);
                    if (mainIndex >= 0) {
                        AppItem mainItem = (AppItem) adapter.getItem(mainIndex);
                        if (mainItem.hidden) {
                            XSpaceLog.logDebug("AppHiddenActivity", "onChangeAppHidden >> dual app, set main show");
                            PackageManagerCompat.setVHiddenAsUser(getPackageManager(), mainItem.packageName, 1, mainHideFlags);
                            PackageManagerCompat.deleteOaidBlackPkg(getApplicationContext(), project.packageName, false);
                            PermissionUtils.removeRestrict(project.packageName, false);
                            hiddenUids.add(mainItem.appInfo.uid);
                            VCodeEventUtils.reportAppWay(project.packageName, "1", "2");
                            mainItem.hidden = false;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The dual entry itself is shown after any cascade to the main entry, and its
                    // results are the ones logged below.
                    extSuuess = PackageManagerCompat.deleteOaidBlackPkg(getApplicationContext(), project.packageName, true);
                    success = PackageManagerCompat.setVHiddenAsUser(getPackageManager(), project.packageName, 1, dualHideFlags);
                    rwlSuccess = PermissionUtils.removeRestrict(project.packageName, true);
                    hiddenUids.add(project.appInfo.uid);
                    XSpaceLog.logDebug("AppHiddenActivity", "onChangeAppHidden >> dual app, set dual show");
                    VCodeEventUtils.reportAppWay(project.packageName, "0", "2");
                } else {
                    success = PackageManagerCompat.setVHiddenAsUser(getPackageManager(), project.packageName, 1, mainHideFlags);
                    extSuuess = PackageManagerCompat.deleteOaidBlackPkg(getApplicationContext(), project.packageName, false);
                    rwlSuccess = PermissionUtils.removeRestrict(project.packageName, false);
                    XSpaceLog.logDebug("AppHiddenActivity", "onChangeAppHidden >> normal app, set main show");
                    hiddenUids.add(project.appInfo.uid);
                    // project.dual is false in this branch, so the event carries "1".
                    VCodeEventUtils.reportAppWay(project.packageName, !project.dual?"1":"0", "2");
                }
            }
        }
        // The item takes the requested state even when the calls above report failure; only the
        // logs and the report below reflect the failure.
        project.hidden = isChecked;
        XSpaceLog.logDebug("AppHiddenActivity", "onChangeAppHidden >> end pkg:" + project.packageName);
        if (!success) {
            XSpaceLog.logDebug("AppHiddenActivity", "setVHiddenApplicaiton >> fail");
        } else {
            XSpaceLog.logDebug("AppHiddenActivity", "setVHiddenApplicaiton >> success");
        }
        // A report is sent only when the restriction call failed; its tag is chosen by direction
        // and its text carries all three results.
        if (!rwlSuccess) {
            FfpmReporter.recordEvent(2, 1,
                    isChecked?"10113_3":"10113_4", "appName=" + project.packageName
                            + " success=" + success
                            + " oaidblack=" + extSuuess
                            + " restrict=" + rwlSuccess);
        }
    }

    /**
     * Gate before applyHiddenState: a checked change may first need child verification, started
     * with 10; if it starts, the change resumes in onActivityResult, which handles request code
     * 10.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    final void checkAndApply(boolean isChecked
            , AppHiddenAdapter adapter) {
        if (isChecked) {
            if (TimeManagerUtil.startVerifyIfChild(this, 10)) {
                return;
            }
        }
        // Uses the pending fields, not parameters, so the same call works right away or later from
        // the confirm dialog.
        this.applyHiddenState(adapter, pendingButton, pendingItem, isChecked);
    }

    /**
     * Clears the list, shows the loading view and submits a background load; ignored while a load
     * is already running.
     */
    private void refreshList() {
        if (isLoading) return;
        isLoading = true;

        // The list stays invisible until updateAppList finds apps and calls showList.
        appListView.setVisibility(View.INVISIBLE);
        allApps.clear();
        emptyLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // Notified right after clearing so the adapter never shows the old entries while the new
        // ones load.
        mainAdapter.notifyDataSetChanged();
        loadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                loadAppList();
            }
        });
    }

    private void showList(){
        appListView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the search hint panel and hides the results, or the other way round; with animateIcon
     * the edit box enters search status once the icon animation ends.
     */
    private void switchSearchMode(boolean showSearch, boolean animateIcon) {
        if (showSearch) {
            searchPanel.setVisibility(View.VISIBLE);
            AnimatedVectorDrawable hintIcon = (AnimatedVectorDrawable) getDrawable(R.drawable.avd_search_dark);
            searchIcon.setImageDrawable(hintIcon);
            // The callback is added before start so the end of the first run is seen.
            hintIcon.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationStart(Drawable drawable) {
                    super.onAnimationStart(drawable);
                }

                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    // isSearchShowing is checked again because search may have been closed while
                    // the icon was animating.
                    if (animateIcon && isSearchShowing()) {
                        if (searchView != null) {
                            searchView.enterSearchStatus();
                        }
                    }
                    // Callbacks are cleared after one run so the drawable keeps no link to this
                    // listener.
                    if (drawable instanceof AnimatedVectorDrawable) {
                        ((AnimatedVectorDrawable) drawable).clearAnimationCallbacks();
                    }
                }
            });
            hintIcon.start();
            // The hint starts transparent and fades to opaque over 250 ms.
            searchHint.setAlpha(0);
            searchHint.animate()
                    .alpha(1f)
                    .setDuration(250)
                    .setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f))
                    .start();
            UiUtils.disableNightMode(searchIcon);
            searchResultList.setVisibility(View.GONE);
        } else {
            searchPanel.setVisibility(View.GONE);
            searchResultList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes an application package name from the visible list.
     *
     * @param packageName Package name of the removed application.
     */
    private void removeAppFromList(String packageName) {
        // Iterator removal allows deleting while traversing; every entry of the package goes, main
        // and dual alike.
        final Iterator<AppItem> iterator = allApps.iterator();
        while (iterator.hasNext()) {
            final AppItem item = iterator.next();
            if (TextUtils.equals(item.packageName, packageName)) {
                iterator.remove();
            }
        }
        mainAdapter.notifyDataSetChanged();
    }

    /**
     * Filters the visible applications using the provided search keyword.
     */
    private void filterApps(String keyword) {
        // Cleared first so the results never mix two keywords.
        searchResults.clear();
        if (TextUtils.isEmpty(keyword)) {
            // An empty keyword shows the hint panel with no results.
            switchSearchMode(true, false);
        } else {
            for (AppItem item : allApps) {
                if (matchesSearch(item, keyword)) {
                    searchResults.add(item);
                }
            }
            boolean empty = searchResults.isEmpty();
            // No matches keeps the hint panel showing; any match swaps it for the result list.
            switchSearchMode(empty, false);
        }
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread with the loaded apps: refills allApps, shows the animated empty
     * state or the list, and clears isLoading last so a new refresh can start only after this one
     * is done.
     */
    private void updateAppList(List<AppItem> apps) {
        allApps.clear();
        allApps.addAll(apps);
        if (allApps.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            Drawable emptyDrawable = getDrawable(R.drawable.avd_empty_dark);
            emptyIcon.setImageDrawable(emptyDrawable);
            ((Animatable) emptyDrawable).start();
        } else {
            emptyLayout.setVisibility(View.GONE);
            showList();
        }
        emptyView.setVisibility(View.GONE);
        mainAdapter.notifyDataSetChanged();
        isLoading = false;
    }

    /**
     * Asks before checking an isolated app. Cancel closes the dialog and refreshes the adapter
     * without touching pendingItem; OK runs checkAndApply through mainHandler after 350 ms.
     */
    private void showConfirmDialog(final AppHiddenAdapter adapter) {
        o_2 builder = new o_2(this, -2);
        n_2.q(true);
        builder.n(getString(R.string.isolation_app_move_in_title));
        builder.e(getString(R.string.isolation_app_operator_line1));
        builder.g(R.string.xspace_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // pendingItem was not changed, so the refresh lets the adapter redraw its rows.
                adapter.notifyDataSetChanged();
            }
        });
        builder.i(R.string.xspace_ok, new DialogInterface.OnClickListener() {

            @RequiresApi(api = Build.VERSION_CODES.R)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkAndApply(true, adapter);
                    }
                }, 350);
            }
        });

        final Dialog dialog = builder.a();
        dialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by tapping outside or by back, so one of its two buttons
        // must be chosen.
        dialog.setCancelable(false);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(0.4f);
        // Button colours and background are set once the dialog exists, when its buttons can be
        // looked up.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                if (di instanceof AlertDialog) {
                    AlertDialog mDialog = (AlertDialog) di;
                    Button positiveButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setBackground(getResources().getDrawable(R.drawable.xspace_button_text_default_bg, null));
                    positiveButton.setTextColor(getResources().getColorStateList(R.color.xspace_xdialog_custom_button_text_color, null));
                    Button negativeButton = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    negativeButton.setTextColor(getResources().getColorStateList(R.color.xspace_xdialog_secondary_button_text_color, null));
                }
            }
        });
        // Showing a dialog for a finishing activity is skipped.
        if (!isFinishing()) dialog.show();
    }

    /**
     * Leaves search: clears the keyword, hides the results, then fades the search view out and its
     * container in; mainContainer becomes invisible only when the fade-out ends.
     */
    private void exitSearch() {
        searchView.getSearchEdit().setText("");
        searchView.exitSearchStatus();
        searchResultList.setVisibility(View.INVISIBLE);
        // Made visible for the fade; the animation end hides it again, which is what makes
        // isSearchShowing false.
        mainContainer.setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.VISIBLE);
        mainAdapter.notifyDataSetChanged();
        searchPanel.setVisibility(View.GONE);

        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.xspace_open_search_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mainContainer.setVisibility(View.INVISIBLE);
            }
        });

        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.xspace_open_search_in);
        searchView.startAnimation(fadeOut);
        searchContainer.startAnimation(fadeIn);
    }

    /**
     * Enters search: shows both containers, animates the search view in and fades the container
     * out; when that ends the container is hidden and the result list shown.
     */
    private void enterSearch() {
        mainContainer.setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.VISIBLE);

        Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.xspace_exit_search_in);
        searchView.startAnimation(inAnim);
        // Clearing the text starts each search with an empty keyword.
        searchView.getSearchEdit().setText("");

        Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.xspace_exit_search_out);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                searchContainer.setVisibility(View.INVISIBLE);
                searchResultList.setVisibility(View.VISIBLE);
            }
        });
        searchContainer.startAnimation(outAnim);
    }

    /**
     * Toggles between the default application list view and the search result
     * view.
     */
    private void toggleSearch(final boolean showSearch) {
        if (showSearch) {
            enterSearch();
            switchSearchMode(true, true);
        } else {
            exitSearch();
        }
    }

    /**
     * An overflowing thumb gets VIndexBarContent items built from the same labels; a full-height
     * thumb gets the plain strings.
     */
    private void updateIndexBar() {
        if (isThumbOverflowing) {
            List<VIndexBarContent> contents = alphabetIndexes.stream()
                    .map(AppMoveInActivity::newIndexBarContent)
                    .collect(Collectors.toList());
            toastThumb.setAlphabetContent(contents);
        } else {
            toastThumb.setAlphabet(alphabetIndexes);
        }
    }

    /**
     * Moves the list for a thumb index into alphabetIndexes. "#" goes to the top, a present letter
     * to its first app, a missing letter to the next present one. With {a:1, c:3}, "B" selects 3;
     * "Z" finds none after it and selects 0. An empty map selects allApps.size(), the last item.
     */
    private void scrollToLetter(int index) {
        if (appListView == null || allApps == null) {
            return;
        }
        String symbol = alphabetIndexes.get(index).toLowerCase();
        if (symbol.equals("#")) {
            appListView.setSelection(0);
        } else {
            if (!letterPositions.isEmpty()) {
                if (!letterPositions.containsKey(symbol)) {
                    // Walks forward through the later letters; if none is present, index ends at
                    // the list size and the fallback below runs.
                    while (++index < alphabetIndexes.size()) {
                        String nextLetter = alphabetIndexes.get(index).toLowerCase();
                        if (letterPositions.containsKey(nextLetter)) {
                            appListView.setSelection(letterPositions.get(nextLetter));
                            break;
                        }
                    }
                    if (index >= alphabetIndexes.size()) {
                        // The first map entry is the earliest letter position because
                        // letterPositions keeps insertion order.
                        int firstPosition = letterPositions.entrySet().iterator().next().getValue();
                        if (firstPosition > 0) {
                            appListView.setSelection(firstPosition - 1);
                        } else {
                            appListView.setSelection(0);
                        }
                    }
                    return;
                } else {
                    appListView.setSelection(letterPositions.get(symbol));
                }
            } else {
                // With no letter positions every entry is hidden or unspelled, so the selection
                // goes to the last item instead.
                appListView.setSelection(allApps.size());
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handle back navigation when search mode is active.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && isSearchShowing()) {
            // Search is closed here on the key down, and the event is still passed on to super.
            toggleSearch(false);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Closes the screen on a system-dialog close whose reason is "homekey", keeping the task in
     * split-screen; the exit transition is set either way.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                if (!EnvironmentUtils.isInSplitScreen(AppMoveInActivity.this)) {
                    finishAndRemoveTask();
                }
                overridePendingTransition(0, R.anim.xspace_activity_close_enter);
            }
        }
    };

    /**
     * Tracks package removal and addition: a full removal drops its entries, a fresh install
     * reloads, and the removal and addition of one replace are ignored.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        // Set while a package is being replaced, so the following add is ignored.
        boolean replacing = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            VLog.d("AppHiddenActivity", "pkgBroadcastReceiver action = " + action);
            if (action == null) {
                return;
            }
            if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                boolean isReplacing = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
                // The extra defaults to true, so a removal broadcast without it is treated as a
                // full removal.
                boolean dataRemoved = intent.getBooleanExtra("android.intent.extra.DATA_REMOVED", true);
                if (isReplacing) {
                    // Marks a replace so the addition that follows does not reload the list.
                    replacing = true;
                } else if (dataRemoved) {
                    replacing = false;
                    String packageName = intent.getData().getSchemeSpecificPart();
                    removeAppFromList(packageName);
                }
            } else if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                if (!replacing) {
                    VLog.d("AppHiddenActivity", "pkgName = " + intent.getData().getEncodedSchemeSpecificPart());
                    // An addition whose vhAction extra is "true" does not reload the list.
                    if (!"true".equals(intent.getStringExtra("vhAction"))) {
                        refreshList();
                    }
                    return;
                }
                // The addition that ends a replace only clears the flag, with no reload.
                replacing = false;
            }
        }
    };

    /**
     * Picks the exit transition from comeFrom: "2" uses the app's close animation, "3" the
     * platform's close enter and exit animations found by name.
     */
    @Override
    public void finish() {
        super.finish();
        if ("2".equals(comeFrom)) {
            overridePendingTransition(0, R.anim.xspace_activity_close_enter);
        }
        if ("3".equals(comeFrom)) {
            overridePendingTransition(getResources().getIdentifier("activity_close_enter", "anim", "android"),
                    getResources().getIdentifier("activity_close_exit", "anim", "android"));
        }
    }

    /**
     * Offers a way to set a lock password; any reminder already showing is dismissed first so only
     * one is open.
     */
    protected void showSecretLockDialog() {
        if (reminderDialog != null && reminderDialog.isShowing()) {
            reminderDialog.dismiss();
            reminderDialog = null;
        }
        o_2 builder = new o_2(this, -2);
        n_2.q(true);
        builder.n(XSpaceApp.getAppContext().getResources().getString(R.string.secret_lock_hint));
        builder.i(R.string.xspace_go_to_set, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric"));
                // Opens the settings screen with request code 1; on return onResume re-reads
                // isUnlocked.
                startActivityForResult(intent, 1);
            }
        });
        builder.g(R.string.xspace_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        reminderDialog = builder.a();
        reminderDialog.setCanceledOnTouchOutside(false);
        reminderDialog.setCancelable(false);
        reminderDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        reminderDialog.getWindow().setDimAmount(0.4f);
        reminderDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                if (di instanceof AlertDialog) {
                    AlertDialog mDialog = (AlertDialog) di;
                    Button positiveButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setBackground(getResources().getDrawable(R.drawable.xspace_button_text_default_bg, null));
                    positiveButton.setTextColor(getResources().getColorStateList(R.color.xspace_xdialog_custom_button_text_color, null));
                    Button negativeButton = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    negativeButton.setTextColor(getResources().getColorStateList(R.color.xspace_xdialog_secondary_button_text_color, null));
                }
            }
        });
        if (!isFinishing()) reminderDialog.show();
    }

    /**
     * Finishes the change started by checkAndApply: request code 10 with RESULT_OK applies the
     * pending item as checked, any other result only refreshes the adapter that owns it.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            // isDualList names the list that raised the change, so the same adapter is used here.
            AppHiddenAdapter adapter = isDualList ? searchAdapter : mainAdapter;
            if (resultCode == RESULT_OK) {
                applyHiddenState(adapter, pendingButton, pendingItem, true);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes search first and leaves the screen only when search is not showing.
        if (isSearchShowing()) {
            toggleSearch(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The indicator rendering must be recalculated when the configuration or splitscreen state changes
        if (appListView != null && toastThumb != null) {
            // Re-measures on the next pre-draw, which can flip isThumbOverflowing and rebuild the
            // bar.
            adjustIndexBarHeight();
        }
    }

    /**
     * Order matters: comeFrom and the custom policy are read, then the executor, icon loader and
     * user ids are set up before initViews, whose refreshList submits to loadExecutor and whose
     * adapters use dataManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apphidden_list);
        // Added here and removed in onDestroy.
        SecureSettings.activityStack.add(this);
        try {
            Intent intent = getIntent();
            if (intent != null) {
                comeFrom = intent.getStringExtra("MOVE_FROM");
                VLog.d("AppHiddenActivity", "mComeFrom = " + comeFrom);
                if (TextUtils.isEmpty(comeFrom)) {
                    // A missing or empty extra is treated as "2", which picks the app's own
                    // transitions.
                    comeFrom = "2";
                }
            }
        } catch (Exception e) {
            VLog.e("AppHiddenActivity", e.getMessage(), e);
        }
        activityContext = this;
        if ("2".equals(comeFrom)) {
            overridePendingTransition(R.anim.xspace_activity_open_enter, R.anim.xspace_activity_open_exit);
        }

        try {
            CustomTypeHelper customTypeHelper = CustomTypeHelper.getInstance(activityContext);
            if (customTypeHelper.hasCustomType()) {
                // When the device reports a custom type and this policy returns 1, the global flag
                // is set and both lists are disabled below; any exception only logs.
                if (customTypeHelper.getRestrictionPolicy(337,
                        UserHandleUtils.getMyUserId()) == 1) {
                    CustomTypeHelper.enabled = true;
                } else {
                    CustomTypeHelper.enabled = false;
                }
            } else {
                CustomTypeHelper.enabled = false;
            }
            XSpaceLog.logError("AppHiddenActivity", "custom handle status:"
                    + CustomTypeHelper.enabled);
            // The lists are looked up here because this block runs before initViews looks them up
            // again.
            searchResultList = findViewById(R.id.apphidden_search_result_list_view);
            appListView = findViewById(R.id.list_view);
            searchResultList.setEnabled(!CustomTypeHelper.enabled);
            appListView.setEnabled(!CustomTypeHelper.enabled);
        } catch (Exception e) {
            XSpaceLog.logError("AppHiddenActivity", "custom handle error:" + e.toString());
        }

        // A single thread runs loads one at a time, and its named factory labels the thread.
        loadExecutor = Executors.newSingleThreadExecutor(
                ThreadPools.namedThreadFactory("AppMoveInActivity#loadData"));
        dataManager = new IconLoader(activityContext);
        dataManager.initMemoryCache();
        dualHideFlags = PackageManagerCompat.getDualUserId(getApplicationContext());
        mainHideFlags = UserHandleUtils.getCurrentUserId();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        registerReceiver(packageReceiver, intentFilter);
        // Created on the main thread, so posted runnables run on the main looper.
        mainHandler = new Handler();
        initViews();
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        if (savedInstanceState != null) {
            // A restored instance starts with search closed.
            toggleSearch(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate: leaves the activity stack, stops the executor, releases the icon loader
        // and unregisters both receivers.
        super.onDestroy();
        SecureSettings.activityStack.remove(this);
        loadExecutor.shutdown();
        dataManager.release();
        unregisterReceiver(packageReceiver);
        unregisterReceiver(homeKeyReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applied when the user leaves the screen rather than on each switch change.
        if (hasPendingChange) {
            PreloadUtils.preloadPriApps(activityContext);
            if(hiddenUids.size() > 0){
                // Copies the boxed uid list into the int array that removeNetForbid takes.
                int[] uids = new int[hiddenUids.size()];
                for (int i = 0; i < hiddenUids.size(); i++){
                    uids[i] = hiddenUids.get(i);
                }
                PermissionUtils.removeNetForbid(activityContext, uids);
            }
            // Sends the current WLAN and mobile data permissions so the switches reflect them
            // after the changes.
            PermissionUtils.sendWifiSwitchChanged(activityContext, -10000,
                    PermissionUtils.isWlanAccessAllowed(activityContext));
            PermissionUtils.sendDataSwitchChanged(activityContext, -10000,
                    PermissionUtils.isMobileAccessAllowed(activityContext));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads on return from a stopped state, since packages may have changed meanwhile.
        refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume so setting a password in settings takes effect as soon as the
        // user comes back.
        isUnlocked = SecureSettings.hasSecretPassword(this);
    }

}
