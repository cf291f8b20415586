/*
 * Shows the document file category in the shared file list that the base fragment builds.
 * reloadData starts a LoadTask, which scans files off the main thread and sorts them when the host
 * is AppFileActivity. On the main thread it then copies the result into the inherited fileItems
 * and signals UiHandler. UiHandler hides the content view and refreshes the adapter, empty view
 * and title. Both helpers hold the fragment weakly and stop early once it is detached, and
 * starting a new load cancels the one still running.
 */
package app.filecheck.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.filecleaner.FileScanHelper;

import com.vivo.xspace.filecheck.AppFileActivity;
import com.vivo.xspace.filecheck.data.FileEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 文档列表
 */
public class DocumentListFragment extends FileListBaseFragment {
    /**
     * Cached so that the view the base class builds is returned again when onCreateView is called
     * a second time, instead of building a new one.
     */
    private View rootView;
    private UiHandler uiHandler;
    private LoadTask loadTask;

    @Override
    protected void updateActivityEditMode() {
        super.updateActivityEditMode();
        refreshData();
    }

    private void refreshData() {
        setTitleVisible(true);
        getAdapter().notifyDataSetChanged();
        postFastScrollCheck();
        // Passes the same type value that getFileType returns, so the empty state matches the
        // document category.
        refreshEmptyView(7);
        refreshTitleIfVisible();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public int getFileType() {
        return 7;
    }

    @Override
    public List<FileEntity.ItemEntity> getFileList() {
        return fileItems;
    }

    @Override
    public void initData() {
        uiHandler = new UiHandler(this);
    }

    private static class UiHandler extends Handler {
        private WeakReference<DocumentListFragment> fragmentRef;

        UiHandler(DocumentListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            DocumentListFragment fragment = fragmentRef.get();
            if (isFragmentDetached(fragment)) {
                return;
            }
            switch (msg.what) {
                // Message 1 is the only one handled; LoadTask.onPostExecute sends it after
                // fileItems has been refilled.
                case 1:
                    fragment.contentView.setVisibility(View.GONE);
                    fragment.refreshData();
                    break;
                default:
                    break;
            }
        }
    }

    private static class LoadTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<DocumentListFragment> fragmentRef;
        List<FileEntity.ItemEntity> items = new ArrayList<>();

        public LoadTask(DocumentListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Void... params) {
            DocumentListFragment fragment = fragmentRef.get();
            if (isFragmentDetached(fragment)) {
                return null;
            }
            if (!isCancelled()) {
                items = FileScanHelper.getOtherData(fragment.getActivity());
                // The scan is sorted only when the host is an AppFileActivity; under any other
                // host the items keep the scan order.
                if (fragment.getActivity() instanceof AppFileActivity) {
                    fragment.sortFiles(items);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            DocumentListFragment fragment = fragmentRef.get();
            if (isFragmentDetached(fragment)) {
                return;
            }
            if (!isCancelled()) {
                // The shared list is replaced here on the main thread rather than in
                // doInBackground, so the adapter's backing list changes only on the main thread.
                fragment.fileItems.clear();
                fragment.fileItems.addAll(items);
                if (fragment.uiHandler != null) {
                    fragment.uiHandler.sendEmptyMessage(1);
                }
                // When a pull refresh started this load, the flag is cleared before finishRefresh,
                // so the pull indicator is finished once per load.
                if (fragment.refreshing) {
                    fragment.refreshing = false;
                    fragment.finishRefresh();
                }
            }
        }
    }

    private void startLoad() {
        // A cancelled AsyncTask does not deliver onPostExecute, and the isCancelled checks cover
        // the rest, so only the newest task publishes its result.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadTask(this);
        loadTask.execute();
    }

    @Override
    public void reloadData() {
        startLoad();
    }
}
