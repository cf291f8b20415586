/*
 * Shows a full-screen search over one file category and filters its items as the user types. The
 * host calls setHostContext and setData before the view is created; those calls supply the
 * context, the item list, the category number and the hint. Each text change from NewSearchView
 * either clears the results or filters the source list into results and resultPaths, which the
 * list adapter and item clicks share. Enter and exit slide-and-fade animations run as
 * AnimatorSets, and their progress is reported through SearchAnimationListener. On exit the host
 * is told to leave, or the results are only cleared.
 */
package com.vivo.xspace.filecheck.search.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.filecleaner.DeletedPathHolder;
import app.filecleaner.FileScanHelper;
import app.filecleaner.FileOpenUtils;
import app.filecheck.list.SearchListAdapter;
import app.compat.util.EnvironmentUtils;
import app.compat.util.UiUtils;

import com.torviria.widget.scrollbar.VFastListView;
import com.vivo.xspace.R;
import com.vivo.xspace.common.data.utils.VCodeEventUtils;
import com.vivo.xspace.filecheck.ImagePreviewActivity;
import com.vivo.xspace.filecheck.data.FileEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchListFragment extends Fragment implements NewSearchView.OnCancelListener, NewSearchView.SearchTextListener {
    private final String tag = "SearchListFragment";
    /**
     * Held by reference from setData and never modified here; filterItems reads it on each
     * non-empty keystroke, so it must be set before the user types.
     */
    private List<FileEntity.ItemEntity> sourceItems; // 搜索过滤的数据源
    private NewSearchView searchView; // 搜索控件
    private View rootView; // fragment视图
    private LinearLayout emptyView; // 占位视图
    private ImageView emptyIcon;
    private VFastListView listView; // 搜索结果ListView
    /**
     * The adapter gets this same list object, so refilling it in place and notifying is enough to
     * refresh the screen; item clicks index into it by position.
     */
    private List<FileEntity.ItemEntity> results = new ArrayList<>(); // 搜索结果
    /**
     * Kept parallel to results: entry i is the path of results entry i.
     */
    private ArrayList<String> resultPaths = new ArrayList<>(); // 搜索结果对应的文件路径
    private SearchListAdapter adapter;

    private SearchAnimationListener listener;
    private boolean closeOnExit;
    private String hint = ""; // 搜索提示
    /**
     * Lets onResume open the search box on the first resume only, not on later resumes.
     */
    private boolean firstResume = true;
    /**
     * Set last started, enter or exit; isAnimating and playExitAnimation read it.
     */
    private AnimatorSet currentAnimator; // 当前动画标示
    private Context context; // 上下文
    /**
     * Set by setData to tab id plus one; 1 and 2 get their own open and export handling, and other
     * values open files directly.
     */
    private int sortType = 1; // 搜索界面分类标示
    private ValueAnimator enterSlideAnimator, enterAlphaAnimator, exitSlideAnimator, exitAlphaAnimator;

    /**
     * 展示搜索结果，并设置当前搜索关键字
     *
     * @param keyword
     */
    private void showSearchResults(String keyword) {
        // The adapter is built on the first non-empty result and reused afterwards; the keyword is
        // passed on each call before the refresh.
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (adapter == null) {
            adapter = new SearchListAdapter(context, results);
            adapter.setKeyword(keyword);
            listView.setAdapter(adapter);
        } else {
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the list but leaves emptyView's visibility unchanged.
     */
    private void clearResults() {
        results.clear();
        resultPaths.clear();
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired once per fragment instance; later calls return the same
        // view, so initViews and the enter animation do not run again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.search_list_view, container, false);
            if (rootView != null) {
                initViews(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clearCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            searchView.showSearch();
        }
    }

    public void initViews(View view) {
        searchView = view.findViewById(R.id.search);
        listView = view.findViewById(R.id.list_view);
        emptyView = view.findViewById(R.id.empty_view);
        emptyIcon = view.findViewById(R.id.empty_icon);
        UiUtils.disableNightMode(emptyIcon);
        searchView.setOnCancleListener(this);
        searchView.setSearchViewListenerListener(this);
        // hint is read only here, so setData must run before the view is created for the category
        // title to appear.
        searchView.setSearchHint(hint); // 当前不同页面搜索提示
        playEnterAnimation(); // 搜索界面进入动画
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes results, which matches the screen only while the list still
                // shows the current results.
                FileEntity.ItemEntity entity = results.get(position);
                VCodeEventUtils.reportSuffixType(entity.type, 4, entity.name);
                if (sortType == 1) {
                    if (EnvironmentUtils.isPfManageSupported(getContext())) {
                        FileOpenUtils.openGalleryPrivacy(getActivity(), 49, position);
                    } else {
                        Intent intent = new Intent(context, ImagePreviewActivity.class);
                        // Hands over the resultPaths object itself, the same list later searches
                        // clear and refill, instead of putting the paths in the intent.
                        DeletedPathHolder.deletedPaths = resultPaths;
                        // For example, tapping the third match passes index 2, which lines up with
                        // resultPaths.get(2).
                        intent.putExtra("type_image_index", position);
                        startActivity(intent);
                    }
                } else if (sortType == 2) {
                    if (EnvironmentUtils.isPfManageSupported(getContext())) {
                        FileOpenUtils.openGalleryPrivacy(getActivity(), 65, position);
                    } else {
                        FileOpenUtils.openFile(getContext(), results.get(position));
                    }
                } else {
                    FileOpenUtils.openFile(getContext(), results.get(position));
                }
            }
        });

        listView.setScrollBarEnabled(false);
        listView.setFastScrollBarEnabled(true); // 自定义快速滚动样式
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 搜索文件过滤
     *
     * @param key
     */
    private void filterItems(String key) {
        results.clear();
        resultPaths.clear();
        // Case-insensitive substring match that keeps source order; for example, key "img" matches
        // "IMG_0012.jpg" and "old_img.png" but not "photo.jpg".
        for (int i = 0; i < sourceItems.size(); i++) {
            FileEntity.ItemEntity entity = sourceItems.get(i);
            if (entity.name.toLowerCase().contains(key.toLowerCase())) {
                results.add(entity);
                resultPaths.add(entity.path);
            }
        }

        // Only a non-empty result list is exported to FileScanHelper; when nothing matches, the
        // earlier export is left as it was.
        if (results.size() > 0) {
            showSearchResults(key);
            if (sortType == 1) {
                FileScanHelper.setAudioList(results);
            } else if (sortType == 2) {
                FileScanHelper.setCompressList(results);
            }
        } else {
            showEmptyState();
        }
    }

    /**
     * 获取标题
     *
     * @param iconType
     * @return
     */
    private String getSortTitle(int iconType) {
        // Values outside 1 to 7 fall back to the images title set here; for example, setData with
        // iconType 2 gives sortType 3 and the documents title.
        String title = context.getResources().getString(R.string.file_type_images);
        switch (iconType) {
            case 1:
                title = context.getResources().getString(R.string.file_type_images);
                break;
            case 2:
                title = context.getResources().getString(R.string.file_type_videos);
                break;
            case 3:
                title = context.getResources().getString(R.string.file_type_documents);
                break;
            case 4:
                title = context.getResources().getString(R.string.file_type_audio);
                break;
            case 5:
                title = context.getResources().getString(R.string.file_type_compressed);
                break;
            case 6:
                title = context.getResources().getString(R.string.file_type_apk);
                break;
            case 7:
                title = context.getResources().getString(R.string.file_type_other);
                break;
        }
        return title;
    }

    /**
     * 显示空视图
     */
    private void showEmptyState() {
        // The icon's drawable must implement Animatable, or the cast below throws
        // ClassCastException; its animation restarts each time a search finds nothing.
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        ((Animatable) emptyIcon.getDrawable()).start();
    }

    @Override
    public void onSearchTextChanged(String s) {
        // TextUtils.isEmpty covers both null and "", so a cleared box hides the list without
        // running the filter.
        if (TextUtils.isEmpty(s)) {
            // 清空结果列表
            clearResults();
        } else {
            filterItems(s);
        }
    }

    @Override
    public void onSearchCancel(boolean clearText) {
        // Stored for the exit animation's end callback, which chooses between leaving the screen
        // and only clearing the results.
        closeOnExit = clearText;
        playExitAnimation();
    }

    private void playExitAnimation() {
        // Stops a running enter or exit set first, so two sets do not drive the same Y and alpha
        // values at once.
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
        }

        // Animators and their listeners are created once and reused, so listeners are not added
        // again on repeated exits.
        if (exitSlideAnimator == null) {
            exitSlideAnimator = ValueAnimator.ofFloat(1, 0);
            exitSlideAnimator.setDuration(500L);
            exitSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Y runs from 0 to minus the view's height; for example, with a height of 120
                    // px, value 0.5 puts the search view at Y = -60, half hidden above the top.
                    searchView.setY(-searchView.getHeight() * (1 - value));
                }
            });

            exitSlideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationState(false, true);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationState(false, false);
                    }
                    // closeOnExit true tells the host to leave; false keeps the fragment and only
                    // clears the results.
                    if (closeOnExit) {
                        if (listener != null) {  // 退出搜索列表回调
                            listener.onExit();
                        }
                    } else {
                        clearResults();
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

        if (exitAlphaAnimator == null) {
            exitAlphaAnimator = ValueAnimator.ofFloat(1, 0);
            exitAlphaAnimator.setInterpolator(new PathInterpolator(0.33f, 0, 0.67f, 1f));
            exitAlphaAnimator.setDuration(250L);
            // The fade starts 150 ms in and lasts 250 ms, so it ends at 400 ms, before the 500 ms
            // slide finishes.
            exitAlphaAnimator.setStartDelay(150L);
            exitAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    rootView.setAlpha(alpha);
                }
            });
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(exitSlideAnimator, exitAlphaAnimator);
        set.start();
        currentAnimator = set;
    }

    private void playEnterAnimation() {
        if (enterSlideAnimator == null) {
            enterSlideAnimator = ValueAnimator.ofFloat(0, 1);
            enterSlideAnimator.setDuration(500L);
            enterSlideAnimator.setInterpolator(new PathInterpolator(0.2f, 0.15f, 0f, 1f));
            enterSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Same formula as the exit slide, with value rising from 0 to 1, so the search
                    // view moves down from -height to 0.
                    searchView.setY(-searchView.getHeight() * (1 - value));
                }
            });

            enterSlideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationState(true, true);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationState(true, false);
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

        if (enterAlphaAnimator == null) {
            enterAlphaAnimator = ValueAnimator.ofFloat(0, 1);
            enterAlphaAnimator.setInterpolator(new PathInterpolator(0.33f, 0, 0.67f, 1f));
            // This 200 ms fade ends well before the 500 ms slide, and its end is what reveals the
            // placeholder icon.
            enterAlphaAnimator.setDuration(200L);
            enterAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    rootView.setAlpha(alpha);
                }
            });

            enterAlphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // 进入动画结束后显示并播放占位图标动画
                    emptyIcon.setVisibility(View.VISIBLE);
                    ((Animatable) emptyIcon.getDrawable()).start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        // Started from initViews, so it plays once per inflated view.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(enterSlideAnimator, enterAlphaAnimator);
        set.start();
        currentAnimator = set;
    }

    public boolean isAnimating() {
        // Null before any animation has been played, which counts as not animating.
        if (currentAnimator == null) {
            return false;
        }

        return currentAnimator.isRunning();
    }

    /**
     * Must be called before setData and before the view is created, because getSortTitle and the
     * adapter both use this context.
     */
    public void setHostContext(Context hostContext) {
        context = hostContext;
    }

    /**
     * 设置动画监听
     */
    public void setAnimationListener(SearchAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * 根据文件清理tab分类id来区分不同分类页面，tab分类id + 1 即为当前类别标示
     *
     * @param data
     * @param iconType
     */
    public void setData(List<FileEntity.ItemEntity> data, int iconType) {
        sourceItems  = data;
        // Example: tab id 0 gives sortType 1, the images category.
        sortType = iconType + 1;
        hint = getSortTitle(sortType);
    }

    public interface SearchAnimationListener {
        /**
         * appear is true for the enter animation and false for exit; start is true when the slide
         * starts and false when it ends.
         */
        void onAnimationState(boolean appear, boolean start);

        void onExit();
    }
}
