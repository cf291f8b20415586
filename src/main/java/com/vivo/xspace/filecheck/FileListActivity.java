/*
 * Hosts two swipeable pages, images at position 0 and videos at position 1, under a tab strip and
 * one shared toolbar. The toolbar's edit, title, select-all and cancel buttons all act on
 * whichever page is current, found through the tag the pager adapter gives it. Edit mode locks
 * swiping and tab scrolling until cancel or back leaves it. Gallery results reaching the activity
 * are passed to the current page, and each page's edit state is saved under its tag and handed
 * back when the page is recreated.
 */
package com.vivo.xspace.filecheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.VToolbarInternal;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.xspace.R;
import com.vivo.xspace.common.BaseActivity;

import app.compat.util.SecureSettings;
import app.filecheck.fragment.FileListBaseFragment;
import app.filecheck.fragment.VideoListFragment;
import file.image.ImageFragment;

/**
 * Tabbed host of the hidden apps' image (ImageFragment) and video (VideoListFragment) pages. The pages
 * share this toolbar: its edit mode follows the current page's selection, and paging is locked while
 * editing. Results of the gallery pages started by the fragments are forwarded to the current page.
 */
public class FileListActivity extends BaseActivity {
    /**
     * Prefix of the saved-state keys; the fragment tag is appended, e.g. "file_list_edit_state_f1"
     * for the video page.
     */
    private static final String EDIT_STATE_KEY = "file_list_edit_state_";

    public ViewPager2 viewPager;
    private ScrollVTabLayout tabLayout;
    private VToolbar toolbar;
    private boolean editMode;
    private final int editMenuId = 1;
    private Bundle pendingEditState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The open animation plays only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            overridePendingTransition(BaseActivity.openEnterAnimId, BaseActivity.openExitAnimId);
        }
        // Kept so restoreEditState can read it. The callback is registered before super.onCreate
        // because the fragment manager recreates the saved pages during that call, and each page
        // then gets its state as soon as it is created.
        pendingEditState = savedInstanceState;
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle state) {
                restoreEditState(f);
            }
        }, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        // Added here and removed in onDestroy, so the stack holds the activity only while it
        // exists.
        SecureSettings.activityStack.add(this);
        initToolbar();
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        // The adapter keeps the default item ids, which equal the positions, so the pages get the
        // tags "f0" and "f1" that getCurrentFragment and the saved-state keys rely on.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return position == 0 ? new ImageFragment() : new VideoListFragment();
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull com.google.android.material.tabs.TabLayout.Tab tab, int position) {
                tab.setText(position == 0 ? R.string.file_list_tab_image : R.string.file_list_tab_video);
            }
        }).attach();
        // After a swipe or tab change, the newly current page refreshes its title.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                FileListBaseFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.refreshTitleIfVisible();
                }
            }
        });
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.file_list_title));
        toolbar.showInCenter(false);
        toolbar.setNavigationIcon(3859);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.startAddMenu();
        toolbar.addMenuItem(3878, editMenuId);
        toolbar.endAddMenu();
        toolbar.setMenuItemContentDescription(editMenuId, getString(R.string.edit));
        // The edit item enters edit mode on the current page; false is returned in every case.
        toolbar.setMenuItemClickListener(new VToolbarInternal.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == editMenuId) {
                    setEditMode(true);
                }
                return false;
            }
        });
        // Tapping the title clears the current page's selection.
        toolbar.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileListBaseFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.resetSelection();
                }
            }
        });
    }

    public VToolbar getToolbar() {
        return toolbar;
    }

    /** The page shown now; FragmentStateAdapter tags its pages "f" + item id (= position here). */
    public FileListBaseFragment getCurrentFragment() {
        // Returns null before the view is set up, while the current page has not been created yet,
        // or if the tagged fragment is not a FileListBaseFragment.
        if (viewPager == null) {
            return null;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
        return fragment instanceof FileListBaseFragment ? (FileListBaseFragment) fragment : null;
    }

    /** Enters or leaves edit mode on the current page; paging and tabs are locked while editing. */
    public void setEditMode(boolean edit) {
        FileListBaseFragment fragment = getCurrentFragment();
        // With no current page the call does nothing, so editMode stays unchanged.
        if (fragment == null) {
            return;
        }
        editMode = edit;
        if (edit) {
            fragment.enterEditMode();
        } else {
            fragment.exitEditMode();
        }
        // Swiping and tab scrolling are locked while editing, so the selection stays on the page
        // shown.
        viewPager.setUserInputEnabled(!edit);
        tabLayout.setCanScroll(!edit);
        refreshEditToolbar();
    }

    private void refreshEditToolbar() {
        if (editMode) {
            // Edit mode opens with no selection: the select prompt and a select-all button.
            updateTitleBar(false, 0);
            toolbar.setEditMode(true);
            toolbar.setRightButtonText(getString(R.string.cancel));
            // Cancel leaves edit mode through setEditMode, which also unlocks paging.
            toolbar.setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEditMode(false);
                }
            });
        } else {
            toolbar.setEditMode(false);
        }
    }

    /**
     * Shows the selected count in the edit title; allChecked turns the left button into deselect-all,
     * otherwise it selects all.
     */
    public void updateTitleBar(boolean allChecked, int count) {
        // Zero shows the select prompt; any other count uses the plural string, e.g. count 3 fills
        // both the quantity and the number with 3.
        if (count == 0) {
            toolbar.setCenterTitleText(getString(R.string.select_items));
        } else {
            toolbar.setCenterTitleText(getResources().getQuantityString(R.plurals.bottom_menu_number_selected, count, count));
        }
        toolbar.setLeftButtonText(getString(allChecked ? R.string.deselect_all : R.string.select_all));
        // The listener is replaced on each call and captures allChecked as it was then, so the
        // button acts on the last state the page reported.
        toolbar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileListBaseFragment fragment = getCurrentFragment();
                if (fragment == null) {
                    return;
                }
                if (allChecked) {
                    fragment.deselectAllFiles();
                } else {
                    fragment.selectAllFiles();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes only to the page that is current when it arrives, through the method
        // each page type exposes; other fragment types get nothing.
        FileListBaseFragment fragment = getCurrentFragment();
        if (fragment instanceof ImageFragment) {
            ((ImageFragment) fragment).handleActivityResult(requestCode, resultCode, data);
        } else if (fragment instanceof VideoListFragment) {
            ((VideoListFragment) fragment).onResultReceived(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only image and video pages are saved, each under the prefix plus its tag; other
        // fragments are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            Bundle state = new Bundle();
            if (fragment instanceof ImageFragment) {
                ((ImageFragment) fragment).saveEditState(state);
            } else if (fragment instanceof VideoListFragment) {
                ((VideoListFragment) fragment).saveEditState(state);
            } else {
                continue;
            }
            outState.putBundle(EDIT_STATE_KEY + fragment.getTag(), state);
        }
    }

    private void restoreEditState(Fragment fragment) {
        // Null on a fresh start, so newly made pages restore nothing; a page with no saved bundle
        // is also left alone.
        if (pendingEditState == null) {
            return;
        }
        Bundle state = pendingEditState.getBundle(EDIT_STATE_KEY + fragment.getTag());
        if (state == null) {
            return;
        }
        if (fragment instanceof ImageFragment) {
            ((ImageFragment) fragment).restoreEditState(state);
        } else if (fragment instanceof VideoListFragment) {
            ((VideoListFragment) fragment).restoreEditState(state);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode and closes the page only when not editing.
        if (editMode) {
            setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the close animation replaces the default exit transition.
        overridePendingTransition(BaseActivity.closeEnterAnimId, BaseActivity.closeExitAnimId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SecureSettings.activityStack.remove(this);
    }
}
