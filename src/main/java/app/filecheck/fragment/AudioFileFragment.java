/*
 * Shows the type-3 file list and reloads it off the main thread. reloadData cancels any running
 * LoadFilesTask and starts a new one, which scans with FileScanHelper.getDocumentData, sorts when
 * hosted by AppFileActivity, copies the result into the inherited fileItems and sends message 1 to
 * RefreshHandler. The handler hides contentView and redraws the list, empty view and title on the
 * main thread. initData must run before a load finishes or the redraw message is skipped; task and
 * handler hold the fragment only weakly.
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

public class AudioFileFragment extends FileListBaseFragment {
	private View rootView;
	private LoadFilesTask loadTask;
	private RefreshHandler refreshHandler;
	
	@Override
	protected void updateActivityEditMode() {
		super.updateActivityEditMode();
		refreshList();
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The first inflated view is kept and returned on later calls, so the hierarchy is built
		// once per fragment instance.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
		}
		return rootView;
	}
	
	@Override
	public int getFileType() {
		// Kept equal to the value refreshList passes to refreshEmptyView.
		return 3;
	}
	
	@Override
	public List<FileEntity.ItemEntity> getFileList() {
		return fileItems;
	}
	
	@Override
	public void initData() {
		refreshHandler = new RefreshHandler(this);
	}
	
	@Override
	public void reloadData() {
		startLoading();
	}
	
	private void startLoading() {
		// A cancelled AsyncTask never reaches onPostExecute, so an older, slower scan cannot
		// overwrite the newer result.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadFilesTask(this);
		loadTask.execute();
	}
	
	private static class LoadFilesTask extends AsyncTask<Void, Void, Void> {
		private WeakReference<AudioFileFragment> activityRef;
		List<FileEntity.ItemEntity> files = new ArrayList<>();
		
		public LoadFilesTask(AudioFileFragment activity) {
			activityRef = new WeakReference<>(activity);
		}
		
		@Override
		protected Void doInBackground(Void... voids) {
			AudioFileFragment activity = activityRef.get();
			if (isFragmentDetached(activity) || isCancelled()) {
				return null;
			}
			files = FileScanHelper.getDocumentData(activity.getActivity());
			if (activity.getActivity() instanceof AppFileActivity) {
				activity.sortFiles(files);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void aVoid) {
			AudioFileFragment activity = activityRef.get();
			// Checked again because the fragment may have detached, or a newer load cancelled this
			// task, while the scan ran.
			if (isFragmentDetached(activity) || isCancelled()) {
				return;
			}
			// Refilled in place, so anything holding fileItems, such as callers of getFileList,
			// sees the new items.
			activity.fileItems.clear();
			activity.fileItems.addAll(files);
			if (activity.refreshHandler != null) {
				activity.refreshHandler.sendEmptyMessage(1);
			}
			// The flag is cleared first so finishRefresh runs once per pull refresh.
			if (activity.refreshing) {
				activity.refreshing = false;
				activity.finishRefresh();
			}
		}
	}
	
	private void refreshList() {
		setTitleVisible(true);
		getAdapter().notifyDataSetChanged();
		postFastScrollCheck();
		refreshEmptyView(3);
		refreshTitleIfVisible();
	}
	
	public static class RefreshHandler extends Handler {
		private WeakReference<AudioFileFragment> activityRef;
		
		RefreshHandler(AudioFileFragment pinnedFragment) {
			activityRef = new WeakReference<>(pinnedFragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			AudioFileFragment fragment = activityRef.get();
			if (isFragmentDetached(fragment)) {
				return;
			}
			switch (msg.what) {
				case 1:
					fragment.contentView.setVisibility(View.GONE);
					fragment.refreshList();
					break;
			}
		}
	}
}
