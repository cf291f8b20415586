/*
 * Shows an in-place search over a list of file entries supplied by the host, with animated entry
 * and exit, multi-select editing, sorting and deletion. Each text change from NewSearchView
 * re-filters the full list into mResultArray by case-insensitive name match. That one list is
 * shared by the adapter, the selection helper, the bottom menu and the delete path. Long press or
 * the select menu item switches to edit mode, where the toolbar replaces the search view and the
 * menu offers delete. A confirm dialog hands the checked entries to DeleteTaskManager, whose
 * progress callbacks drop deleted entries from the results and whose finish callback leaves edit
 * mode and reports them through SearchCallback. Views are built once in onCreateView, and most
 * methods assume that has already happened.
 */
package com.vivo.xspace.filecheck.search.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.filecleaner.DeleteProgressListener;
import app.filecleaner.DeleteTaskManager;
import app.filecleaner.FileOpenUtils;
import app.filecleaner.FileScanHelper;

import app.compat.util.AccessibilityUtils;
import app.compat.util.UiUtils;
import app.compat.util.XSpaceLog;
import app.filecheck.list.HighlightListAdapter;
import app.sort.FileSorter;

import com.torviria.widget.dialog.n_2;
import com.torviria.widget.dialog.o_2;
import com.torviria.widget.scrollbar.VFastListView;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.vlinearmenu.MenuItem2;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.vivo.common.animation.ListAnimatorManager;
import com.vivo.xspace.R;
import com.vivo.xspace.XSpaceApp;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.common.data.utils.XSpaceSPUtils;
import com.vivo.xspace.filecheck.data.FileEntity.ItemEntity;
import com.vivo.xspace.filecheck.widget.ListSelectionHelper;
import com.vivo.xspace.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import vivo.util.VLog;

/**
 * This one instance is registered as the search view's cancel and text listener in initSearchView
 * and as DeleteTaskManager's progress listener in the constructor.
 */
public class NewSearchFragment extends Fragment implements NewSearchView.OnCancelListener, NewSearchView.SearchTextListener, DeleteProgressListener {

    private static final String TAG = "NewSearchFragment";
    /**
     * Supplied at construction rather than taken from attachment; used for resources, dialogs,
     * menu drawables and opening files.
     */
    private final Context mContext;
    /**
     * The full, unfiltered source list; filterResults only reads it, and setAllFiles replaces it.
     */
    private List<ItemEntity> mFiles;
    /**
     * Chooses the hint text, the key under which the sort order is stored, how a tapped item is
     * opened, and, for values 16 and 17, which FileScanHelper list receives the results.
     */
    private final int mFileFilterType;
    private NewSearchView mSearchView;
    /**
     * Final and only ever cleared and refilled in place; the adapter is built over it and
     * refreshed with notifyDataSetChanged after each change.
     */
    private final List<ItemEntity> mResultArray = new ArrayList<>();
    private Dialog mDeleteConfirmDialog;
    private Dialog mDeleteProgressDialog;
    private VFastListView mListView;
    private ListSelectionHelper mSelectionHelper;
    private LinearLayout mEmptyLayout;
    private ImageView mImgEmpty;
    private HighlightListAdapter mAdapter;
    /**
     * Last text received; setAllFiles re-runs the search with it.
     */
    private String mKeyWord;
    public DeleteTaskManager mFileDelete;
    public int listBottomMargin;
    /**
     * The most recently started enter or exit set; playExitAnimation cancels it if still running,
     * and isAnimating reports on it.
     */
    private AnimatorSet mAnimator;
    /**
     * These four animators are created lazily on first use and reused afterwards, so their
     * listeners are attached only once.
     */
    private ValueAnimator mHideAlpha;
    private ValueAnimator mHideY;
    private ValueAnimator mShowAlpha;
    private ValueAnimator mShowY;

    private VToolbar mToolbar;
    private boolean mCancelled;
    private View mRootView;

    /**
     * Entries removed during one delete run; cleared in onDeleteStart, filled by onProgress and
     * handed to onDeleteFinished.
     */
    private final List<ItemEntity> mDeletedFiles = new ArrayList<>();

    /**
     * Lets onResume open the search input only on the first resume.
     */
    private boolean mFirstResume = true;

    private SearchCallback mListener;
    private VLinearMenuView mBottomMenuView;
    private MenuItem2 mSortMenuItem;
    private MenuItem2 mSelectMenuItem;
    private MenuItem2 mDeleteMenuItem;

    /**
     * 是否处于编辑模式
     */
    public boolean mEditMode = false;
    // 用来记录是否禁用长按
    protected boolean mEditModeLock = false;

    /**
     * Time of the last recorded click in milliseconds, read and updated by isRepeateClick.
     */
    private long mLastClickTime = 0;
    /**
     * Sort type in the range 1 to 6; the sort dialog row index is this value minus one.
     */
    private int mSortType = 6;

    /**
     * The list reference is kept as given, and DeleteTaskManager is created here, so the delete
     * callbacks can arrive before any view exists.
     */
    public NewSearchFragment(Context context, List<ItemEntity> container, int type) {
        mContext = context;
        mFiles = container;
        mFileFilterType = type;

        // Passing this makes onDeleteStart, onProgress and onFinish below the manager's callbacks.
        mFileDelete = new DeleteTaskManager(this);
    }

    /**
     * Slides the search view up by its own height over 500 ms while fading the whole root view.
     * The fade waits 150 ms and lasts 250 ms, so the root is transparent at 400 ms, before the
     * slide ends.
     */
    private void playExitAnimation() {
        // Stops a running enter animation so two sets never write Y and alpha at the same time.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        if (mHideY == null) {
            mHideY = ValueAnimator.ofFloat(1.0f, 0.0f);
            mHideY.setDuration(500);
            mHideY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (float)(animation.getAnimatedValue());
                    // Y moves from 0 to minus the view height as scale drops from 1 to 0; with a
                    // height of 120 and scale 0.25 the view sits at -90.
                    mSearchView.setY(-mSearchView.getHeight() * (1 - scale));
                }
            });
            mHideY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The empty view and bottom menu are hidden as soon as the exit starts.
                    mEmptyLayout.setVisibility(View.GONE);
                    mBottomMenuView.setVisibility(View.GONE);
                    if (mListener != null) {
                        // This fragment passes false as the first argument for the exit animation;
                        // the second argument is true at the start and false at the end.
                        mListener.onSearchAnimation(false, true);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mListener != null) {
                        mListener.onSearchAnimation(false, false);
                    }
                    // mCancelled comes from the last onSearchCancel call. When it is set, the callback
                    // receives onCancel. Otherwise the search stays open, and the results and menu
                    // are emptied.
                    if (mCancelled) {
                        if (mListener != null) {
                            mListener.onCancel();
                        }
                    } else {
                        mResultArray.clear();
                        mAdapter.notifyDataSetChanged();
                        updateMenuVisibility();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        if (mHideAlpha == null) {
            mHideAlpha = ValueAnimator.ofFloat(1.0f, 0.0f);
            // A cubic Bezier ease-in-out curve for the fade; the slide uses the default
            // interpolator.
            mHideAlpha.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1f));
            mHideAlpha.setDuration(250);
            mHideAlpha.setStartDelay(150);
            mHideAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (float)(animation.getAnimatedValue());
                    mRootView.setAlpha(scale);
                }
            });
        }

        // A new set is built on each call from the reused child animators, so the two run together
        // again from their start values.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(mHideY, mHideAlpha);
        animatorSet.start();
        mAnimator = animatorSet;
    }

    /**
     * Sets up the result list, its click, long-click and multi-selection handling through
     * ListSelectionHelper, and the adapter over mResultArray.
     */
    private void initListView(View contentView) {
        listBottomMargin = (int)getResources().getDimension(R.dimen.v_toolbar_height);
        mListView = contentView.findViewById(R.id.search_result);
        // Only the bottom margin is replaced, set to the toolbar height dimension; the left, top
        // and right margins from the layout are kept.
        ViewGroup.MarginLayoutParams marginPr = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
        marginPr.setMargins(marginPr.leftMargin, marginPr.topMargin, marginPr.rightMargin, listBottomMargin);
        mListView.setLayoutParams(marginPr);
        mSelectionHelper = new ListSelectionHelper(mContext, mListView);
        mSelectionHelper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(position);
            }
        });

        mSelectionHelper.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long click unconsumed, so no edit mode starts while
                // the lock is set.
                if (mEditModeLock) {
                    return false;
                }
                handleLongPress(position);
                return true;
            }
        });

        // Positions reported here are toggled, not set. With position 2 checked and position 3
        // unchecked, both are reported and end up 2 unchecked and 3 checked. Nothing happens
        // outside edit mode. The isAllSelect flag is not read, because updateSelectionState
        // recounts the checked items.
        mSelectionHelper.setMultiSelectionListener(new ListAnimatorManager.MultiSelectionPositionListener() {

            @Override
            public void onSelectedPosition(List<Integer> selectedPositions, boolean isAllSelect) {
                if (mEditMode) {
                    for (Integer position : selectedPositions) {
                        // Update the real data.
                        boolean isSelected = mResultArray.get(position).isChecked();
                        // Update UI
                        mListView.setItemChecked(position, !isSelected);
                        mResultArray.get(position).setCheck(!isSelected);
                    }
                    mAdapter.notifyDataSetChanged();
                    updateSelectionState();//更新删除按钮和全选按钮状态
                }
            }
        });

        // The adapter gets the selection helper's animator manager, so row animations follow the
        // helper's edit-mode state.
        mAdapter = new HighlightListAdapter(mContext,mResultArray,mSelectionHelper.getAnimatorManager());
        mSelectionHelper.setAdapter(mAdapter);
        mListView.setScrollBarEnabled(false);
        // The built-in scrollbar is turned off and the fast-scroll bar is used instead.
        mListView.setFastScrollBarEnabled(true);
    }

    /**
     * Restores the sort order stored for this filter type, builds the three menu items, and fills
     * the menu for the current mode.
     */
    private void initMenu(View inflaterView) {
        int lastSortType = XSpaceSPUtils.getLastSortOrder(mFileFilterType);
        mSortType = lastSortType;
        // fall back to the default order when the stored value is out of range
        if (lastSortType < 1 || lastSortType > 6) {
            mSortType = 6;
        }
        mBottomMenuView = inflaterView.findViewById(R.id.search_bottom_menu);
        mBottomMenuView.setMaxFontLevel(4);
        // The third argument is the id later passed to onMenuItemClickById. Sort and delete both
        // use 0 because they never appear in the menu together, and the click handler checks
        // mEditMode before checking the id.
        mSortMenuItem = new MenuItem2(ContextCompat.getDrawable(mContext, R.drawable.file_list_menu_sort_icon), getString(R.string.files_manager_sort), 0);
        mSelectMenuItem = new MenuItem2(ContextCompat.getDrawable(mContext, R.drawable.search_menu_select_all_icon), getString(R.string.search_menu_select_all), 1);
        mDeleteMenuItem = new MenuItem2(ContextCompat.getDrawable(mContext, R.drawable.file_list_menu_delete_icon), getString(R.string.file_list_menu_delete), 0);
        mBottomMenuView.setShowPopItemIcon(true);
        mBottomMenuView.setMode(2);
        // mEditMode is still false here, so this fills the menu with sort and select.
        refreshMenu();
    }

    /**
     * Slides the search view in from above over 500 ms while fading the root in over 200 ms. When
     * the fade ends, the empty-state image is shown and its drawable animation is started. The
     * cast requires that drawable to be Animatable.
     */
    private void playEnterAnimation() {
        if (mShowY == null) {
            mShowY = ValueAnimator.ofFloat(0.0f, 1.0f);
            mShowY.setDuration(500);
            mShowY.setInterpolator(new PathInterpolator(0.20f, 0.15f, 0f, 1f));
            mShowY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (float)(animation.getAnimatedValue());
                    // Inverse of the exit slide: as scale rises from 0 to 1, Y goes from minus the
                    // view height to 0.
                    mSearchView.setY(-mSearchView.getHeight() * (1 - scale));
                }
            });
            mShowY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mListener != null) {
                        // This fragment passes true as the first argument for the enter animation;
                        // the second argument again marks start versus end.
                        mListener.onSearchAnimation(true, true);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mListener != null) {
                        mListener.onSearchAnimation(true, false);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        if (mShowAlpha == null) {
            mShowAlpha = ValueAnimator.ofFloat(0.0f, 1.0f);
            mShowAlpha.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1f));
            mShowAlpha.setDuration(200);
            mShowAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (float)(animation.getAnimatedValue());
                    mRootView.setAlpha(scale);
                }
            });
            mShowAlpha.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mImgEmpty.setVisibility(View.VISIBLE);
                    ((Animatable) mImgEmpty.getDrawable()).start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(mShowY, mShowAlpha);
        animatorSet.start();
        mAnimator = animatorSet;
    }

    /**
     * Does nothing for a null view. updateListVisibility runs last because it reads both
     * mEmptyLayout and mListView, and mListView is only set in initListView.
     */
    private void initViews(View inflaterView) {
        if (inflaterView == null) {
            return;
        }
        mEmptyLayout = inflaterView.findViewById(R.id.empty_layout);
        mImgEmpty = inflaterView.findViewById(R.id.img_empty);
        // Keeps the empty-state image out of night-mode recoloring.
        UiUtils.disableNightMode(mImgEmpty);
        initSearchView(inflaterView);
        initToolbar(inflaterView);
        initListView(inflaterView);
        initMenu(inflaterView);
        updateListVisibility();
    }

    /**
     * Registers this fragment for cancel and text events, sets the hint from the filter type and
     * starts the enter animation at view creation.
     */
    private void initSearchView(View inflaterView) {
        mSearchView = inflaterView.findViewById(R.id.fileCheck_searchView);
        mSearchView.setOnCancleListener(this);
        mSearchView.setSearchViewListenerListener(this);
        mSearchView.setSearchHint(getSearchHint(mFileFilterType));
        playEnterAnimation();
    }

    /**
     * The toolbar is hidden until edit mode. Its left button starts as select all, and updateTitle
     * rebinds it later; the right button leaves edit mode.
     */
    private void initToolbar(View inflaterView) {
        mToolbar = inflaterView.findViewById(R.id.toolbar);
        mToolbar.setEditMode(true);
        mToolbar.setCenterTitleText(getString(R.string.xspace_file_category_search));
        mToolbar.setLeftButtonText(getString(R.string.files_manager_selectall));
        mToolbar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAllSelectOrNot(true);
            }
        });
        mToolbar.setRightButtonText(getString(R.string.files_manager_cancel));
        mToolbar.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchEditMode(false);
            }
        });
    }

    /**
     * Reports whether this click came within 500 ms of the previous recorded one. Clicks at 1000
     * and 1400 give true; 1000 and 1600 give false. The time is recorded even for repeated clicks,
     * so a run of quick taps stays blocked.
     */
    private boolean isRepeateClick() {
        long now = System.currentTimeMillis();
        boolean repeated = now - mLastClickTime <= 500;
        mLastClickTime = now;
        return repeated;
    }

    /**
     * Flips both the list view's checked state and the entity's flag, then refreshes the rows,
     * menu and title and announces the new state for accessibility.
     */
    private void toggleItemSelection(int position) {
        boolean isSelected = mResultArray.get(position).isChecked();
        XSpaceLog.logDebug(TAG, "position="+ position + ",selected=" + isSelected);
        mListView.setItemChecked(position, !isSelected);
        mResultArray.get(position).setCheck(!isSelected);

        mAdapter.notifyDataSetChanged();
        updateSelectionState();
        // The "selected" string is announced when the item has just become checked.
        AccessibilityUtils.announce(mEmptyLayout, getString(!isSelected ? R.string.file_check_item_select : R.string.file_check_item_unselect));
    }

    /**
     * The flag, adapter mode and search view change only if the selection helper reports that it
     * actually entered edit mode.
     */
    private void enterEditMode() {
        if (mSelectionHelper.enterEditMode()) {
            mEditMode = true;
            mAdapter.setSelectionMode(true);
            mSearchView.hidenSearchDirectly();
        }
    }

    /**
     * Also clears every entity's check flag once the helper has left edit mode.
     */
    private void exitEditMode() {
        if (mSelectionHelper.exitEditMode()) {
            mEditMode = false;
            mAdapter.setSelectionMode(false);
            clearSelection();
        }
    }

    /**
     * Positions past the end of the results are ignored. Outside edit mode a tap opens the file,
     * subject to the repeat-click guard. In edit mode it toggles the item instead, and because of
     * the short-circuit the click time is not recorded then.
     */
    private void openItem(int position) {
        if (mResultArray.size() > position) {
            if (!mEditMode && isRepeateClick()) {
                return;
            }
            if (!mEditMode) {
                XSpaceLog.logDebug(TAG, "OPEN FILE >> " + mResultArray.get(position).name);
                // For filter types 16 and 17 only the position is passed on; filterResults hands
                // the same results to FileScanHelper for these two types.
                if (mFileFilterType == 16){
                    FileOpenUtils.openGalleryPrivacy(mContext, 17, position);
                } else if (mFileFilterType == 17){
                    FileOpenUtils.openGalleryPrivacy(mContext, 33, position);
                } else {
                    FileOpenUtils.openFile(getContext(), mResultArray.get(position));
                }
                ItemEntity fileObject = mResultArray.get(position);
                if (mFileFilterType == 16) {
                    VCodeEventUtils.reportSuffixType(fileObject.type, 5, fileObject.name);
                } else {
                    //文件浏览器,点击文件埋点
                    VCodeEventUtils.reportSuffixType(fileObject.type, 3, fileObject.name);
                }
            } else {
                toggleItemSelection(position);
            }
        }
    }

    /**
     * Outside edit mode this enters it, unless the lock is set, and then checks the pressed item.
     * Inside edit mode it refreshes the menu and toggles the pressed item. Entering edit mode does
     * not clear checks, so a long press on a row leaves exactly that row checked and the title
     * shows one selected.
     */
    private void handleLongPress(int position) {
        if (!mEditMode) {//如果选择模式关闭，则提前打开选择模式
            if (mEditModeLock) {
                return;
            }
            XSpaceLog.logDebug(TAG, "toggleEditMode-true");
            switchEditMode(true);
        } else {
            updateMenuVisibility();
        }
        XSpaceLog.logDebug(TAG, "markLongFileByPosition");
        toggleItemSelection(position);
    }

    /**
     * Counts checked results to drive the menu and the title. With 5 results, 5 checked gives
     * all-selected with count 5; 2 checked gives count 2; 0 checked gives the plain search title.
     * An empty list also takes the zero branch, so it never shows as all-selected.
     */
    private void updateSelectionState() {
        int count = mResultArray.size();

        // Check if all are selected
        int longPressedCount = 0;
        for (int i = 0; i < count; ++i) {
            ItemEntity io = mResultArray.get(i);
            if (io.isChecked()) {
                longPressedCount++;
            }
        }

        updateMenuVisibility();

        boolean isAllSelect = false;
        if (longPressedCount == 0) {
            updateTitle(isAllSelect, 0);
        } else if (longPressedCount >= count) {
            isAllSelect = true;
            updateTitle(isAllSelect, longPressedCount);
        } else {
            updateTitle(isAllSelect, longPressedCount);
        }
    }

    /**
     * In edit mode only the delete item is enabled, and only when something is checked; the menu's
     * visibility is left alone. Outside edit mode, sort and select are enabled and the menu is
     * shown only when there are results.
     */
    private void updateMenuVisibility() {
        boolean enable = false;
        if (mEditMode) {
            enable = getCheckedItems().size() > 0;
            mDeleteMenuItem.setEnable(enable);
        } else {
            enable = mResultArray.size() > 0;
            mSortMenuItem.setEnable(enable);
            mSelectMenuItem.setEnable(enable);
            mBottomMenuView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebuilds the menu from scratch for the current value of mEditMode, so it must run after that
     * flag changes, as switchEditMode does. The click listener is re-set each time and dispatches
     * by mode first, then by id.
     */
    private void refreshMenu() {
        mBottomMenuView.getListMenu().clear();
        VLog.d(TAG, "VLinearMenuView clear; mIsEditMode = " + mEditMode);
        if (mEditMode) {
            mBottomMenuView.addMenu(mDeleteMenuItem);
        } else {
            mBottomMenuView.addMenu(mSortMenuItem);
            mBottomMenuView.addMenu(mSelectMenuItem);
        }
        mBottomMenuView.setItemClickListener(new VLinearMenuView.ItemClickListener() {
            @Override
            public void onMenuItemClickById(int id) {
                if (mEditMode) {
                    if (id == 0) {
                        deleteSelected();
                    }
                } else {
                    if (id == 0) {
                        showSortDialog();
                    } else if (id == 1) {
                        switchEditMode(true);
                    }
                }
            }
        });
        mBottomMenuView.init();
        VLog.d(TAG, "VLinearMenuView init");
        mBottomMenuView.setSeletedState(false);
        mBottomMenuView.tintMenuTitle(ContextCompat.getColorStateList(mContext, R.color.vigour_menu_item_title_color_selector));
        if (mEditMode) {
            // Announces edit mode to accessibility services each time the edit menu is built.
            AccessibilityUtils.announce(mBottomMenuView, getString(R.string.accessiblity_textedit_mode));
        }
        updateMenuVisibility();
    }

    /**
     * Case-insensitive substring match on the name using the default locale's lowercase rules; for
     * example, "Rep" matches "annual_report.pdf". Results keep the order of mFiles.
     */
    private void filterResults(String text) {
        mResultArray.clear();
        for (ItemEntity itemEntity : mFiles) {
            if (itemEntity.name.toLowerCase().contains(text.toLowerCase())) {
                mResultArray.add(itemEntity);
            }
        }
        if (mResultArray.size() > 0) {
            mEmptyLayout.setVisibility(View.GONE);
            // The keyword for highlighting is set only when there are matches.
            mAdapter.setKeyword(text);
            mAdapter.notifyDataSetChanged();
            if (mFileFilterType == 16) {
                FileScanHelper.setOtherList(mResultArray);
            } else if (mFileFilterType == 17) {
                FileScanHelper.setMediaList(mResultArray);
            }
        } else {
            // With no matches the adapter is still notified, so rows from the previous keyword
            // disappear, and the empty-state animation restarts.
            mEmptyLayout.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            ((Animatable) mImgEmpty.getDrawable()).start();
        }
        updateListVisibility();
    }

    /**
     * While the empty view is showing, the list is marked unimportant for accessibility, so screen
     * readers skip the empty list.
     */
    private void updateListVisibility() {
        if (mEmptyLayout.getVisibility() == View.VISIBLE) {
            AccessibilityUtils.setImportantForAccessibility(mListView, false);
        } else {
            AccessibilityUtils.setImportantForAccessibility(mListView, true);
        }
    }

    /**
     * Sets every result's flag and the helper's list selection together, then recounts. With 4
     * results and true, the title reads 4 selected and the left button turns into deselect all.
     */
    private void setAllSelectOrNot(boolean check) {
        XSpaceLog.logDebug(TAG, "setAllSelectOrNot---" + check + ";mSearchResultFiles=" + mResultArray.size());
        for (ItemEntity io : mResultArray) {
            io.setCheck(check);
        }
        if (check) {
            mSelectionHelper.selectAll();
        } else {
            mSelectionHelper.deselectAll();
        }
        mAdapter.notifyDataSetChanged();
        updateSelectionState();
    }

    /**
     * Resets only the entity flags and refreshes the rows; list view checked positions are not
     * touched here.
     */
    private void clearSelection() {
        XSpaceLog.logDebug(TAG, "==clearArraySelectedState=====id===");
        for (ItemEntity file : mResultArray) {
            file.setCheck(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Any progress dialog still showing is dismissed first, so only the newest one is referenced.
     * Back-key release dismisses it and stops the delete task; other key events are passed on.
     */
    private void showDeleteProgressDialog() {
        if (mDeleteProgressDialog != null && mDeleteProgressDialog.isShowing()) {
            mDeleteProgressDialog.dismiss();
            mDeleteProgressDialog = null;
        }
        o_2 dialog = new o_2(mContext, -1);
        n_2.q(true);
        String title = getResources().getString(R.string.trash_deleting);
        dialog.q(title);
        mDeleteProgressDialog = dialog.a();
        mDeleteProgressDialog.setCanceledOnTouchOutside(false);
        mDeleteProgressDialog.setCancelable(true);
        mDeleteProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
            }
        });
        mDeleteProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    XSpaceLog.logInfo(TAG, "==stopListener==onCancel==");
                    if (mDeleteProgressDialog != null) {
                        mDeleteProgressDialog.setCancelable(true);
                        mDeleteProgressDialog.dismiss();
                    }
                    if (mFileDelete != null) {
                        //点击手机取消按钮，停止删除
                        mFileDelete.stop();
                    }
                    return true;
                } else {
                    return false;
                }

            }
        });
        mDeleteProgressDialog.show();
    }

    /**
     * Returns a new list of the checked results in display order; it is empty when nothing is
     * checked.
     */
    private List<ItemEntity> getCheckedItems() {
        List<ItemEntity> checkedArray = new ArrayList<>();
        for (ItemEntity file : mResultArray) {
            if (file.isCheck) {
                checkedArray.add(file);
            }
        }
        return checkedArray;
    }

    /**
     * Types 16 and 17 share the media hint, and types 1 to 7 map to their own category names; for
     * example, type 5 gives the installation-package name. Any other value falls back to
     * documents.
     */
    private String getSearchHint(int type){
        if (type == 16 || type == 17) {
            return mContext.getResources().getString(R.string.search_hint_media);
        }
        String name = null;
        switch (type) {
            case 1 :
                name = mContext.getResources().getString(R.string.file_category_documents);
                break;
            case 2 :
                name = mContext.getResources().getString(R.string.file_category_ppt);
                break;
            case 3 :
                name = mContext.getResources().getString(R.string.file_category_excel);
                break;
            case 4 :
                name = mContext.getResources().getString(R.string.file_category_pdf);
                break;
            case 5 :
                name = mContext.getResources().getString(R.string.file_category_installation_package);
                break;
            case 6 :
                name = mContext.getResources().getString(R.string.file_type_apk);
                break;
            case 7 :
                name = mContext.getResources().getString(R.string.file_type_other);
                break;
            default:
                name = mContext.getResources().getString(R.string.file_category_documents);
        }
        return name;
    }

    /**
     * Collects the checked results; when none are checked it logs and returns without showing a
     * dialog.
     */
    protected void deleteSelected() {
        XSpaceLog.logDebug(TAG, "handleClickDelete");
        List<ItemEntity> pendingRemovalList = new ArrayList<>();
        for (int i = 0; i < mResultArray.size(); i++) {
            ItemEntity file = mResultArray.get(i);
            if (file.isChecked()) {
                XSpaceLog.logDebug(TAG, "handleClickDelete >> " + file.name);
                pendingRemovalList.add(file);
            }
        }
        if (pendingRemovalList.size() <= 0) {
            XSpaceLog.logDebug(TAG, "no delete file !");
            return;
        }
        showDeleteConfirmDialog(pendingRemovalList);
    }

    /**
     * Opens the sort choice with row mSortType - 1 preselected, so the default type 6 highlights
     * row 5. Choosing row which applies type which + 1, so row 0 gives type 1. The sort happens
     * immediately, while the dialog is closed 140 ms later through a runnable posted on the menu
     * view.
     */
    protected void showSortDialog() {
        o_2 b = new o_2(mContext, -4);
        n_2.q(true);
        b.m(R.string.files_manager_sort);
        b.k(R.array.sort, mSortType - 1, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, int which) {
                mBottomMenuView.postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  CommonUtils.closeDialog(dialogInterface);
                                              }
                }, 140);
                applySortType(which + 1);
                AccessibilityUtils.announce(mBottomMenuView, getString(R.string.file_check_item_select));
            }
        });
        b.g(R.string.cancel, null);
        Dialog dlg = b.a();
        dlg.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams attr;
        attr = dlg.getWindow().getAttributes();
        // When window attributes are available, the dialog sits at the bottom at full width and
        // content height.
        if (attr != null) {
            attr.gravity = Gravity.BOTTOM;
            attr.width = WindowManager.LayoutParams.MATCH_PARENT;
            attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        dlg.show();
    }

    /**
     * Stores the type under this filter type, so initMenu restores it next time, then sorts the
     * current results and refreshes the list.
     */
    protected void applySortType(int sortType) {
        mSortType = sortType;
        XSpaceSPUtils.setLastSortOrder(mFileFilterType, sortType);
        FileSorter.sortItems(mResultArray, mSortType);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false before any animation has started.
     */
    public boolean isAnimating() {
        if (mAnimator == null) {
            return false;
        }
        return mAnimator.isRunning();
    }

    /**
     * Leaving edit mode first clears the check flags on the remaining results. The callback
     * receives the field itself, which the next onDeleteStart clears.
     */
    protected void notifyDeletedFiles() {
        switchEditMode(false);
        if (mListener != null) {
            mListener.onDeleteFinished(mDeletedFiles);
        }
    }

    /**
     * Uses the single-item text for a count of 1 and the counted text otherwise. The dialog cannot
     * be closed by touch-outside or back, only by its buttons. The delete button starts the task
     * on the list captured here, together with the app package name.
     */
    protected void showDeleteConfirmDialog(final List<ItemEntity> pendingRemovalList) {
        int count = pendingRemovalList.size();
        if (mDeleteConfirmDialog != null && mDeleteConfirmDialog.isShowing()) {
            mDeleteConfirmDialog.dismiss();
            mDeleteConfirmDialog = null;
        }
        o_2 dialog = new o_2(mContext, -3);
        n_2.q(true);
        String tip;
        if (count == 1) {
            tip = getResources().getString(R.string.delete_one_confirm);
        } else {
            tip = getResources().getString(R.string.delete_multi_confirm, count);
        }
        String msg = getResources().getString(R.string.delete_confirm_message,
                getResources().getString(R.string.files_manager_appname));
        dialog.n(tip);
        dialog.e(msg);
        dialog.i(R.string.files_manager_delete, new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                mFileDelete.startDelete(pendingRemovalList, XSpaceApp.getAppContext().getPackageName());
            }
        });

        dialog.g(R.string.cancel, new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });

        mDeleteConfirmDialog = dialog.a();
        mDeleteConfirmDialog.setCanceledOnTouchOutside(false);
        mDeleteConfirmDialog.setCancelable(false);
        mDeleteConfirmDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDeleteConfirmDialog.getWindow().setDimAmount(0.4f);
        // When the dialog is an AlertDialog, this restyles its buttons once they exist: background
        // and colors on the positive button, and font weights of 700 and 600 through font
        // variation settings.
        mDeleteConfirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
        public void onShow(DialogInterface dialog) {
            if (dialog instanceof AlertDialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Drawable btnBg = getResources().getDrawable(R.drawable.bg_notification_primary_button, null);
                button.setBackground(btnBg);
                button.setTextColor(getResources().getColorStateList(R.color.alert_dialog_button_confirm_text, null));
                button.getPaint().setFontVariationSettings("'wght' 700");
                Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancelButton.setTextColor(getResources().getColorStateList(R.color.alert_dialog_button_cancel_text, null));
                cancelButton.getPaint().setFontVariationSettings("'wght' 600");
            }
        }
    });
        mDeleteConfirmDialog.show();
    }

    /**
     * Swaps in a new source list and re-runs the last search; an empty or null keyword just clears
     * the results.
     */
    public void setAllFiles(List<ItemEntity> files) {
        mFiles = files;
        onSearchTextChanged(mKeyWord);
    }

    public void setCallback(SearchCallback listener) {
        this.mListener = listener;
    }

    /**
     * An empty or null keyword clears the results but leaves the empty view's visibility
     * unchanged, so that view appears only after a keyword with no matches. The menu is refreshed
     * either way.
     */
    @Override
    public void onSearchTextChanged(String keyword) {
        mKeyWord = keyword;
        if (TextUtils.isEmpty(keyword)) {
            mResultArray.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            filterResults(keyword);
        }
        updateMenuVisibility();
    }

    /**
     * The flag is only read when the exit animation ends; see the handler there.
     */
    @Override
    public void onSearchCancel(boolean isCancel) {
        mCancelled = isCancel;
        playExitAnimation();
    }

    /**
     * 打开和关闭选择模式
     *
     * @param open
     *            true-打开，false-关闭
     */
    public void switchEditMode(boolean open) {
        mEditMode = open;
        refreshMenu();
        if (mEditMode) {
            mSearchView.setVisibility(View.GONE);
            mToolbar.setVisibility(View.VISIBLE);
            updateTitle(false, 0);
            enterEditMode();
        } else {
            mSearchView.setVisibility(View.VISIBLE);
            mToolbar.setVisibility(View.GONE);
            exitEditMode();
        }
    }

    /**
     * Called for each deleted file and always returns 0. Only results whose path equals fileName
     * and that are still checked are removed, so unchecked entries with the same path stay.
     */
    @Override
    public int onProgress(int total, int progress, String fileName) {
        XSpaceLog.logDebug(TAG, "onDeleteFileProgress >> totalFileNum = " + total + " ,progress = " + progress);
        // Runs on the delete task's thread; the results and the list belong to the main thread.
        XSpaceApp.getMainHandler().post(() -> {
            // Removing through the iterator is what allows removal while walking the list;
            // removing inside a for-each loop would throw ConcurrentModificationException.
            Iterator<ItemEntity> iterator = mResultArray.iterator();
            while (iterator.hasNext()) {
                ItemEntity file = iterator.next();
                if (TextUtils.equals(file.path, fileName) && file.isChecked()) {
                    iterator.remove();
                    mDeletedFiles.add(file);
                }
            }
            mAdapter.notifyDataSetChanged();
        });
        return 0;
    }

    /**
     * Clears the previous run's deleted entries before any progress arrives, then shows the
     * progress dialog.
     */
    @Override
    public int onDeleteStart() {
        XSpaceLog.logDebug(TAG, "OnDeleteFileStart");
        mDeletedFiles.clear();
        showDeleteProgressDialog();
        return 0;
    }

    /**
     * Shows a counted toast, leaves edit mode, reports the deleted entries, and for types 16 and
     * 17 passes the reduced results to FileScanHelper. The progress dialog is dismissed 300 ms
     * later on the calling thread's looper, and the method always returns 0.
     */
    @Override
    public int onFinish(int total) {
        XSpaceLog.logDebug(TAG, "OnDeleteFileFinish");
        String tip = getResources().getQuantityString(R.plurals.delete_file_success, total, total);
        Toast.makeText(mContext.getApplicationContext(), tip, Toast.LENGTH_LONG).show();
        notifyDeletedFiles();
        if (mFileFilterType == 16) {
            FileScanHelper.setOtherList(mResultArray);
        } else if (mFileFilterType == 17) {
            FileScanHelper.setMediaList(mResultArray);
        }
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (mDeleteProgressDialog != null && mDeleteProgressDialog.isShowing()) {
                            mDeleteProgressDialog.dismiss();
                            mDeleteProgressDialog = null;
                        }
                    }
                },
                300);
        return 0;
    }

    /**
     * The root view is inflated and initialised only once and then cached. A recreated view
     * hierarchy reuses the same views, and setup, including the enter animation, does not run
     * again.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView =
                    inflater.inflate(R.layout.fragment_new_file_check_search, container, false);
            initViews(mRootView);
        }
        return mRootView;
    }

    /**
     * Releases the adapter's cache when the fragment is destroyed, if the views were ever built.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.clearCache();
        }
    }

    /**
     * Only the first resume opens the search input; later resumes leave it as it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mFirstResume) {
            mFirstResume = false;
            mSearchView.showSearch();
        }
    }

    /**
     * Zero selected shows the plain search title; otherwise a plural string, for example the count
     * 3 formatted into Now_selected_file. The left button is rebound each time so it offers
     * deselect all only when everything is selected.
     */
    protected void updateTitle(boolean selectAll, int selectedCount) {
        String title;
        if (selectedCount == 0) {
            title = getString(R.string.xspace_file_category_search);
        } else {
            title = getResources().getQuantityString(R.plurals.Now_selected_file, selectedCount, selectedCount);
        }
        mToolbar.setCenterTitleText(title);
        if (selectAll) {
            mToolbar.setLeftButtonText(getString(R.string.files_manager_deselectall));
            mToolbar.setLeftButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAllSelectOrNot(false);
                }
            });
        } else {
            mToolbar.setLeftButtonText(getString(R.string.files_manager_selectall));
            mToolbar.setLeftButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAllSelectOrNot(true);
                }
            });
        }
    }

    /**
     * 回调监听，用于通知外面增加删除接口
     */
    public interface SearchCallback {
        /**
         * Called with (true, true) and (true, false) at the start and end of the enter animation,
         * and with (false, true) and (false, false) for the exit. onDeleteFinished receives the
         * entries removed in one delete run. onCancel follows an exit that was started with the
         * cancel flag set.
         */
        void onSearchAnimation(boolean fromAll, boolean starting);
        /* 删除回调 */
        void onDeleteFinished(@NonNull List<ItemEntity> fileEntities);
        /* 取消回调 */
        void onCancel();
    }
}
