/*
 * Scans compressed files through FileScanHelper on an AsyncTask, stores them in the base class's
 * fileItems and redraws the list. reloadData starts a load and cancels any earlier one. The result
 * reaches the screen through a RefreshHandler message on the looper of the thread that ran
 * initData, and it also ends a refresh that is in progress. The task and the handler both reach
 * the fragment only through weak references, and they stop once it is gone.
 */
package fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.filecheck.fragment.FileListBaseFragment;
import app.filecleaner.FileScanHelper;

import com.vivo.xspace.filecheck.AppFileActivity;
import com.vivo.xspace.filecheck.data.FileEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the hidden apps' compressed files (type 5, AppFileActivity's fileType 5); refreshEmptyView
 * is passed the same number so the empty view matches.
 */
public class VideoFileFragment extends FileListBaseFragment {
	private View rootView;
	private LoadFilesTask loadTask;
	private RefreshHandler refreshHandler;

	@Override
	protected void updateActivityEditMode() {
		super.updateActivityEditMode();
		// Redraws the list each time the base class changes the edit mode.
		refreshList();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is built once and kept, so a later onCreateView returns the same view instead
		// of inflating a new one.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
		}
		return rootView;
	}

	@Override
	public int getFileType() {
		return 5;
	}

	@Override
	public List<FileEntity.ItemEntity> getFileList() {
		return fileItems;
	}

	@Override
	public void initData() {
		// The handler must exist before a load finishes, because onPostExecute skips the redraw
		// message while it is null.
		refreshHandler = new RefreshHandler(this);
	}

	@Override
	public void reloadData() {
		startLoading();
	}

	private void startLoading() {
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so an older scan
		// cannot overwrite the results of the newer one.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadFilesTask(this);
		loadTask.execute();
	}

	private static class LoadFilesTask extends AsyncTask<Void, Void, Void> {
		private WeakReference<VideoFileFragment> fragmentRef;
		List<FileEntity.ItemEntity> files = new ArrayList<>();

		LoadFilesTask(VideoFileFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			VideoFileFragment fragment = fragmentRef.get();
			// This is checked before scanning, so no scan runs for a fragment that is gone or for
			// a cancelled task.
			if (isFragmentDetached(fragment) || isCancelled()) {
				return null;
			}
			files = FileScanHelper.getCompressData(fragment.getActivity());
			// Files are sorted only when the host is AppFileActivity; under any other host the
			// scan order is kept.
			if (fragment.getActivity() instanceof AppFileActivity) {
				fragment.sortFiles(files);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			VideoFileFragment fragment = fragmentRef.get();
			if (isFragmentDetached(fragment) || isCancelled()) {
				return;
			}
			// onPostExecute runs on the main thread, and fileItems is refilled in place rather
			// than reassigned.
			fragment.fileItems.clear();
			fragment.fileItems.addAll(files);
			if (fragment.refreshHandler != null) {
				fragment.refreshHandler.sendEmptyMessage(1);
			}
			// When a refresh was in progress, its flag is cleared and finishRefresh ends it, once
			// per load.
			if (fragment.refreshing) {
				fragment.refreshing = false;
				fragment.finishRefresh();
			}
		}
	}

	private void refreshList() {
		setTitleVisible(true);
		getAdapter().notifyDataSetChanged();
		postFastScrollCheck();
		// 5 is the same value getFileType returns, so the empty view matches this file type.
		refreshEmptyView(5);
		refreshTitleIfVisible();
	}

	private static class RefreshHandler extends Handler {
		private WeakReference<VideoFileFragment> fragmentRef;

		RefreshHandler(VideoFileFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoFileFragment fragment = fragmentRef.get();
			if (isFragmentDetached(fragment)) {
				return;
			}
			// Only message 1 is handled; any other code is ignored. contentView is hidden before
			// the list is redrawn.
			if (msg.what == 1) {
				fragment.contentView.setVisibility(View.GONE);
				fragment.refreshList();
			}
		}
	}
}
