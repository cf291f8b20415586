/*
 * Gives Glide a loader that turns an AppItem into its app's icon Drawable. build returns an
 * AppIconLoader bound to the application context. For each request, the loader pairs a cache key
 * made from the AppItem with an AppIconFetcher, which reads the icon through PackageManager and,
 * for a dual entry, badges it for the dual user. AppItem equality uses only the package name and
 * the dual flag, so the main and dual entries of a package are cached separately, while repeated
 * rows for the same entry share one cached icon.
 */
package imageload;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.vivo.xspace.XSpaceApp;

import app.compat.util.PackageManagerCompat;
import model.AppItem;

/**
 * Glide loader of app icons: an AppItem (also a hidden one, whose icon the launcher no longer
 * shows) becomes its app's icon; a dual entry gets the clone badge of the dual user.
 */
public class HiddenAppImgFactory implements ModelLoaderFactory<AppItem, Drawable> {

    @NonNull
    @Override
    public ModelLoader<AppItem, Drawable> build(@NonNull MultiModelLoaderFactory multiFactory) {
        // The application context is held for the loader's lifetime instead of any activity's
        // context.
        return new AppIconLoader(XSpaceApp.getAppContext());
    }

    /**
     * There is nothing to release, since the loaders hold only the context.
     */
    @Override
    public void teardown() {
    }

    static class AppIconLoader implements ModelLoader<AppItem, Drawable> {
        private final Context context;

        AppIconLoader(Context context) {
            this.context = context;
        }

        @Override
        public LoadData<Drawable> buildLoadData(@NonNull AppItem model, int width, int height, @NonNull Options options) {
            // Width, height and options are not used; the icon comes at whatever size the package
            // supplies.
            return new LoadData<>(new ObjectKey(model), new AppIconFetcher(context, model));
        }

        @Override
        public boolean handles(@NonNull AppItem model) {
            // Items without a package name are refused, so no fetcher is built for them.
            return model.packageName != null;
        }
    }

    static class AppIconFetcher implements DataFetcher<Drawable> {
        private final Context context;
        private final AppItem item;

        AppIconFetcher(Context context, AppItem item) {
            this.context = context;
            this.item = item;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Drawable> callback) {
            PackageManager pm = context.getPackageManager();
            try {
                // The ApplicationInfo already stored on the item is used when present. Otherwise
                // the lookup passes MATCH_UNINSTALLED_PACKAGES, so packages the system still
                // records as uninstalled are found as well.
                ApplicationInfo appInfo = item.appInfo != null ? item.appInfo
                        : pm.getApplicationInfo(item.packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
                Drawable icon = appInfo.loadIcon(pm);
                if (item.dual) {
                    // Without a dual user handle, the plain icon is returned with no badge.
                    UserHandle dualUser = PackageManagerCompat.getDualUserHandle(context);
                    if (dualUser != null) {
                        icon = pm.getUserBadgedIcon(icon, dualUser);
                    }
                }
                callback.onDataReady(icon);
            } catch (PackageManager.NameNotFoundException e) {
                // Only a missing package fails the load, and its exception goes to Glide through
                // onLoadFailed.
                callback.onLoadFailed(e);
            }
        }

        /**
         * The whole load happens synchronously inside loadData, so there is nothing to clean up
         * here or to stop in cancel.
         */
        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Drawable> getDataClass() {
            return Drawable.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide that the data came from the device rather than from a remote
            // source or its own cache.
            return DataSource.LOCAL;
        }
    }
}
